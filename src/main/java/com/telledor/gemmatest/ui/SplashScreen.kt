package com.telledor.gemmatest.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telledor.gemmatest.R
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Splash screen with a scanline reveal animation.
 *
 * An overlay in the background color sits on top of the logo and shrinks
 * toward the top, exposing the logo from the bottom up.
 *
 * Model warmup runs in parallel with the entire animation window.
 */
@Composable
fun NovaSplashScreen(
    onFinished: () -> Unit,
    warmup: suspend () -> Unit,
    backgroundColor: Color = Color(0xFF1C2127),
    durationMillis: Int = 900,
    holdMillis: Long = 400L,
    warmupStartDelayMillis: Long = 200L
) {
    var revealTriggered by remember { mutableFloatStateOf(0f) }

    // Animates from 0 to 1 once revealTriggered is set in the effect below.
    val revealProgress by animateFloatAsState(
        targetValue = revealTriggered,
        animationSpec = tween(durationMillis, easing = LinearEasing),
        label = "logo_reveal"
    )

    // Keyed on Unit, so changed parameters do not restart the sequence.
    LaunchedEffect(Unit) {
        // Give the first frame a moment to render before starting the transition.
        delay(150)
        revealTriggered = 1f

        // Animation and warmup both run with no gates against each other
        coroutineScope {
            val animationJob = async {
                // Int plus Long gives a Long; with defaults this waits 900 + 400 = 1300 ms,
                // measured from when the reveal is triggered.
                delay(durationMillis + holdMillis)
            }
            val warmupJob = async {
                // Small head-start so the animation can start before warmup runs.
                delay(warmupStartDelayMillis)
                // Exceptions from warmup are swallowed so a failed warmup still reaches
                // onFinished.
                try { warmup() } catch (e: Exception) { }
            }

            // Ends at the later of the two, so a warmup longer than 1300 ms extends the splash.
            awaitAll(animationJob, warmupJob)
        }

        // Not reached if the effect is cancelled by leaving composition first.
        onFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // With the overlay at revealProgress 0.5, its height is 110 of these 220 dp.
        Box(
            modifier = Modifier.size(220.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Declared before the overlay, so the overlay draws on top of it.
            Image(
                painter = painterResource(R.drawable.logo_illuminated),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )

            // Covers the whole frame while revealProgress is 0, then
            // shrinks to zero height once revealProgress reaches 1.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxSize(fraction = 1f - revealProgress)
                    .align(Alignment.TopStart)
                    .background(backgroundColor)
            )
        }
    }
}
