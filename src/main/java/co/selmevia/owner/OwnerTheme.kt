/*
 * Picks a light or dark owner palette from a theme mode and the system dark setting, publishes it
 * through a composition local, maps it onto a Material 3 color scheme with tabular-digit
 * typography, and styles the host activity's system bars to match. OwnerTheme is the entry point:
 * it applies the bars first, then provides the palette and wraps content in MaterialTheme. Code
 * reading ownerColors outside OwnerTheme gets the dark palette default.
 */
package co.selmevia.owner

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import co.selmevia.owner.settings.OwnerThemeMode
import co.selmevia.owner.ui.OwnerPalette
import co.selmevia.owner.ui.ownerDarkPalette
import co.selmevia.owner.ui.ownerLightPalette

/**
 * Static local, so a palette change recomposes everything below the provider; the dark palette is
 * only the fallback when no OwnerTheme is above.
 */
val LocalOwnerPalette = staticCompositionLocalOf { ownerDarkPalette }

val ownerColors: OwnerPalette
    @Composable
    @ReadOnlyComposable
    get() = LocalOwnerPalette.current

/**
 * Starts from the stock Material scheme so any role not set here keeps its default; secondary
 * mirrors primary, and inversePrimary comes from the opposite palette. For example, with dark
 * true, surfaceBright is surfaceSunken while surfaceContainer and surfaceDim are bg; with dark
 * false they are surfaceRaised, surfaceSunken and surface.
 */
fun ownerColorScheme(p: OwnerPalette, dark: Boolean): ColorScheme {
    val base = if (dark) darkColorScheme() else lightColorScheme()
    val otherPalette = if (dark) ownerLightPalette else ownerDarkPalette
    val brightSurface = if (dark) p.surfaceSunken else p.surfaceRaised
    val containerSurface = if (dark) p.bg else p.surfaceSunken
    val dimSurface = if (dark) p.bg else p.surface

    return base.copy(
        primary = p.accent,
        onPrimary = p.onAccent,
        primaryContainer = p.accentContainer,
        onPrimaryContainer = p.onAccentContainer,
        inversePrimary = otherPalette.accent,
        secondary = p.accent,
        onSecondary = p.onAccent,
        secondaryContainer = p.accentContainer,
        onSecondaryContainer = p.onAccentContainer,
        tertiary = p.inbound,
        onTertiary = p.onAccent,
        tertiaryContainer = p.surfaceSunken,
        onTertiaryContainer = p.inbound,

        background = p.bg,
        onBackground = p.text,
        surface = p.surface,
        onSurface = p.text,
        surfaceVariant = p.surfaceSunken,
        onSurfaceVariant = p.textMuted,
        surfaceTint = p.surfaceRaised,
        inverseSurface = p.text,
        inverseOnSurface = p.bg,
        error = p.stateTextUnstable,
        onError = p.surface,
        errorContainer = p.dangerContainer,
        onErrorContainer = p.onDangerContainer,
        outline = p.outline,
        outlineVariant = p.hairline,
        surfaceBright = brightSurface,
        surfaceContainer = containerSurface,
        surfaceContainerHigh = p.surfaceRaised,
        surfaceContainerHighest = p.surfaceRaised,
        surfaceContainerLow = p.surfaceSunken,
        surfaceContainerLowest = p.surfaceRaised,
        surfaceDim = dimSurface,
    )
}

// Fixed-width digits so numbers line up
fun TextStyle.tabular() = copy(fontFeatureSettings = "tnum")
@JvmName("tabularOf")
fun tabular(style: TextStyle) = style.tabular()

/**
 * Only display, headline and title styles get tabular digits; body and label styles keep the stock
 * settings.
 */
val OwnerTypography: Typography = Typography().let { base ->
    base.copy(
        displayLarge = base.displayLarge.tabular(),
        displayMedium = base.displayMedium.tabular(),
        displaySmall = base.displaySmall.tabular(),
        headlineLarge = base.headlineLarge.tabular(),
        headlineMedium = base.headlineMedium.tabular(),
        headlineSmall = base.headlineSmall.tabular(),
        titleLarge = base.titleLarge.tabular(),
        titleMedium = base.titleMedium.tabular(),
        titleSmall = base.titleSmall.tabular(),
    )
}

@Composable
fun OwnerTheme(mode: OwnerThemeMode, content: @Composable () -> Unit) {
    // The mode decides darkness, given the current system dark setting as input, so a system
    // toggle can change the result.
    val dark = mode.isDark(isSystemInDarkTheme())
    val p = if (dark) ownerDarkPalette else ownerLightPalette
    OwnerSystemBars(dark)
    CompositionLocalProvider(LocalOwnerPalette provides p) {
        // Keyed on dark alone, which is enough because p is chosen from dark.
        val colorScheme = remember(dark) { ownerColorScheme(p, dark) }
        MaterialTheme(
            colorScheme = colorScheme,
            typography = OwnerTypography,
            content = content,
        )
    }
}

@Composable
private fun OwnerSystemBars(dark: Boolean) {
    val context = LocalContext.current
    // When the context chain holds no ComponentActivity, the bars are left untouched.
    val activity = context.findActivity() ?: return
    // Reruns whenever the activity or dark flag changes; there is nothing to undo on dispose, so
    // the bars keep their last style.
    DisposableEffect(activity, dark) {
        activity.applyOwnerSystemBars(dark)
        onDispose {}
    }
}

private val TRANSPARENT = Color.Transparent.toArgb()
/**
 * The navigation bar gets a raised-surface scrim, 90% opaque in light mode and 50% in dark, while
 * the status bar stays fully transparent.
 */
private val LIGHT_SCRIM = ownerLightPalette.surfaceRaised.copy(alpha = 0.9f).toArgb()
private val DARK_SCRIM = ownerDarkPalette.surfaceRaised.copy(alpha = 0.5f).toArgb()

fun ComponentActivity.applyOwnerSystemBars(dark: Boolean) {
    // The lambdas return the app's dark flag instead of reading the system configuration, so the
    // theme mode, not the device setting, picks the scrim and icon contrast.
    enableEdgeToEdge(
        statusBarStyle = SystemBarStyle.auto(
            lightScrim = TRANSPARENT,
            darkScrim = TRANSPARENT,
        ) { dark },
        navigationBarStyle = SystemBarStyle.auto(
            lightScrim = LIGHT_SCRIM,
            darkScrim = DARK_SCRIM,
        ) { dark }
    )
}

/**
 * Follows baseContext through each ContextWrapper until it reaches a ComponentActivity, returning
 * null at the first context that is neither.
 */
private fun Context.findActivity(): ComponentActivity? {
    var c = this
    while (c !is ComponentActivity) {
        if (c !is ContextWrapper) return null
        c = c.baseContext
    }
    return c
}
