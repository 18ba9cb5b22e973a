package co.selmevia.owner.signup

/**
 * 기기에 남겨 두는 가입 신청 상태.
 */
enum class SignupStatus {
    /** 가입 신청이 접수돼 관리자 답을 기다리는 중. */
    WAITING,
    /** 승인이 거절됐다. */
    REJECTED,
}
