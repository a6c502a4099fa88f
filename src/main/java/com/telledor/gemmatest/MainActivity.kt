/*
 * Hosts the app's single activity, which installs the splash screen, asks for notification
 * permission on API 33 and up, and then sets the Compose content. Compose state picks a dark or
 * light Nova palette from either the system setting or a manual toggle. That palette is provided
 * both to MaterialTheme and through LocalNovaColors. A stage value moves SETUP to SPLASH when the
 * setup screen calls back, and SPLASH to READY once the splash screen finishes the engine holder's
 * warmup.
 */
package com.telledor.gemmatest

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.telledor.gemmatest.engine.ModelDownloader
import com.telledor.gemmatest.theme.LocalNovaColors
import com.telledor.gemmatest.theme.darkNova
import com.telledor.gemmatest.theme.lightNova
import com.telledor.gemmatest.ui.NovaApp
import com.telledor.gemmatest.ui.NovaSplashScreen
import com.telledor.gemmatest.ui.SetupScreen

class MainActivity : ComponentActivity() {
    /**
     * Registered as a field so the launcher exists before the activity starts, which the result
     * API requires. The callback ignores the result, so a denial changes nothing here.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate for the splash screen library to take over the launch
        // window.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // On API 33+, request notification permission. No-op on older APIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            if (!granted) {
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Assumes the application class is NovaApplication; any other class throws
        // ClassCastException.
        val app = applicationContext as NovaApplication
        val modelDownloader = ModelDownloader(this)


        setContent {
            // System theme is the default. Manual toggle takes priority once tapped.
            val useSystemTheme = rememberSaveable { mutableStateOf(true) }
            // Its starting value is never read, because the toggle writes it before turning off
            // useSystemTheme.
            val manualDark = rememberSaveable { mutableStateOf(true) }

            // Three-stage gate: SETUP (model not present yet) → SPLASH (engine warmup) → READY.
            val initialStage = remember {
                // Held with remember rather than rememberSaveable, so on activity recreation the
                // stage is derived again from model presence.
                mutableStateOf(if (modelDownloader.isModelPresent()) Stage.SPLASH else Stage.SETUP)
            }

            val systemDark = isSystemInDarkTheme()

            // Example: the system is dark and nothing has been tapped, so the theme is dark; after
            // one tap, manualDark is false and the theme stays light whatever the system does.
            val isDark = if (useSystemTheme.value) systemDark else manualDark.value

            val colors = if (isDark) darkNova else lightNova

            // Only the background and surface roles take Nova colors; the other Material roles
            // keep their defaults.
            val materialScheme = if (isDark) {
                darkColorScheme(background = colors.bg0, surface = colors.surface)
            } else {
                lightColorScheme(background = colors.bg0, surface = colors.surface)
            }

            MaterialTheme(colorScheme = materialScheme) {
                CompositionLocalProvider(LocalNovaColors provides colors) {
                    when (initialStage.value) {
                        Stage.SETUP -> SetupScreen {
                            initialStage.value = Stage.SPLASH
                        }
                        Stage.SPLASH -> NovaSplashScreen(
                            onFinished = { initialStage.value = Stage.READY },
                            warmup = { app.engineHolder.warmup() }
                        )
                        // The toggle flips from the isDark currently shown, so the first tap
                        // always inverts the visible theme and stops following the system.
                        Stage.READY -> NovaApp(
                            isDark = isDark,
                            onToggleTheme = { 
                                useSystemTheme.value = false
                                manualDark.value = !isDark 
                            }
                        )
                    }
                }
            }
        }
    }
}

private enum class Stage { SETUP, SPLASH, READY }
