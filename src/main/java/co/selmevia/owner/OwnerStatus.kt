/*
 * Maps the realtime-receive toggle and the notification permission to one of three status badges,
 * leaving the SDK-dependent permission check to NotificationAccess.
 */
package co.selmevia.owner

import android.os.Build
import co.selmevia.owner.notify.NotificationAccess

/** 상태 배지 종류 — 실시간 수신 여부와 알림 권한으로 정한다. */
enum class OwnerStatus(val labelKo: String) {
    LIVE("실시간 수신 중"),   // 수신 동의 ON + 알림 가능
    PAUSED("실시간 수신 꺼짐"), // 수신 동의 OFF
    NO_PERMISSION("알림 권한 꺼짐"); // 수신은 동의지만 알림을 띄울 수 없는 상태

    companion object {
        /** 상태 판정(SDK 분기는 [NotificationAccess]에 위임). */
        fun of(realtimeEnabled: Boolean, notifyGranted: Boolean, sdkInt: Int = Build.VERSION.SDK_INT): OwnerStatus = when {
            // Order matters: LIVE needs both checks, and a disabled toggle gives PAUSED whatever
            // the permission.
            realtimeEnabled && NotificationAccess.canNotify(notifyGranted, sdkInt) -> LIVE
            !realtimeEnabled -> PAUSED
            else -> NO_PERMISSION
        }
    }
}
