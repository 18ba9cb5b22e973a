/*
 * Holds one dark palette of Compose colors in a singleton, so screens pick colors by role such as
 * background, text, state, weight badge or accent. Several entries alias other entries, so
 * changing a base color also changes every role that points to it.
 */
package co.selmevia.owner.ui

import androidx.compose.ui.graphics.Color

object ConsoleDark {

    // === 색상 팔레트 (Palette) ===
    // 배경 (Backgrounds)
    val bgBase       = Color(0xFF0E1116)
    val bgSurface    = Color(0xFF161B24)
    val bgElevated   = Color(0xFF1E2530)

    // 글래스 그라디언트
    val glassTop     = Color(0xFF232B38)
    val glassBottom  = Color(0xFF191F28)

    /**
     * Striped rows reuse the surface and elevated backgrounds, so they follow any change to those
     * two.
     */
    val rowBase      = bgSurface
    val rowStripe    = bgElevated

    // 텍스트 (Texts)
    val textPrimary  = Color(0xFFE8EDF5)
    val textMuted    = Color(0xFF8A93A3)

    // 상태 색상 (State colors)
    val stateStable       = Color(0xFF34D399)
    val stateUnstable   = Color(0xFFF87171)
    val stateWarn         = Color(0xFFFBBF24)
    val stateIdle         = Color(0xFF6B7280)
    val stateOffline      = Color(0xFFEF4444)

    val stateTextStable     = stateStable
    val stateTextUnstable   = stateUnstable
    val stateTextWarn       = stateWarn
    val stateTextIdle       = textMuted
    /**
     * Offline text has its own value instead of aliasing stateOffline, unlike the stable, unstable
     * and warn text colors.
     */
    val stateTextOffline    = Color(0xFFFF8A8A)

    // 가중치 배지 (Weight badge)
    val weightFg     = Color(0xFFFFFFFF)
    val weightBg     = Color(0xFF0B0E12)
    val weightStable = stateStable
    val weightUnstable = Color(0xFFFA8181)

    // 액센트 (Accent)
    val accent       = Color(0xFF22D3EE)
    val accentAlt    = Color(0xFF8B5CF6)
    val accentDeep   = Color(0xFF0E9BB8)
}
