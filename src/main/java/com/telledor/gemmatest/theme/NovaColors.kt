/*
 * Defines a dark and a light set of the same seven colours and exposes the current set to
 * composables through a composition local.
 */
package com.telledor.gemmatest.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The Nova palette: backgrounds, surfaces, accents and text shades. */
data class NovaColors(
    val bg0: Color,
    val bg1: Color,
    val surface: Color,
    val blue500: Color,
    val cyan: Color,
    val text0: Color,
    val text2: Color,
)

val darkNova = NovaColors(
    bg0 = Color(0xFF0F1318),
    bg1 = Color(0xFF1C2127),
    surface = Color(0xFF252D38),
    blue500 = Color(0xFF3B82F6),
    cyan = Color(0xFF22D3EE),
    text0 = Color(0xFFE6E9EF),
    text2 = Color(0xFF8A94A6),
)

val lightNova = NovaColors(
    bg0 = Color(0xFFF6F8FB),
    bg1 = Color(0xFFFFFFFF),
    surface = Color(0xFFE3E9F2),
    blue500 = Color(0xFF2563EB),
    cyan = Color(0xFF0891B2),
    text0 = Color(0xFF111827),
    text2 = Color(0xFF5B6577),
)

/**
 * Reads outside any provider get darkNova; being static, a newly provided set recomposes
 * everything below the provider.
 */
val LocalNovaColors = staticCompositionLocalOf { darkNova }
