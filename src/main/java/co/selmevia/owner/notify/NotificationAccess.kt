package co.selmevia.owner.notify

import android.os.Build

/**
 * The POST_NOTIFICATIONS runtime grant.
 *
 * Below API 33 notifications need no runtime permission, so the answer is "allowed".
 * From 33 up a denied grant is surfaced to the operator with the Settings path to flip it.
 */
object NotificationAccess {

    /** Whether this build actually requests the permission at runtime (API 33+). */
    fun runtimeRequestRequired(sdkInt: Int = Build.VERSION.SDK_INT): Boolean =
        sdkInt >= Build.VERSION_CODES.TIRAMISU

    /** True when the owner's app may post notifications. */
    fun canNotify(granted: Boolean, sdkInt: Int = Build.VERSION.SDK_INT): Boolean =
        !runtimeRequestRequired(sdkInt) || granted

    /**
     * The Korean status line for the home screen: "allowed" when notifications may be
     * posted, otherwise the Settings path that re-enables them.
     */
    fun statusKo(granted: Boolean, sdkInt: Int = Build.VERSION.SDK_INT): String =
        if (!runtimeRequestRequired(sdkInt)) "알림 권한: 허용됨"
        else if (granted) "알림 권한: 허용됨"
        else "알림 권한이 거부되어 새 계량 알림이 뜨지 않습니다. " +
            "휴대폰 [설정] → [앱] → [업주니] → [알림] 에서 허용하세요."
}
