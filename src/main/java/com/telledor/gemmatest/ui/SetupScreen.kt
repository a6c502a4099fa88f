/*
 * Runs first-run model setup on screen: an effect downloads and verifies the file through
 * ModelDownloader, then warms the shared engine, while the state it reports picks the message,
 * progress bar and Retry button. Each Retry bumps attempt, which restarts the effect from the
 * beginning.
 */
package com.telledor.gemmatest.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telledor.gemmatest.NovaApplication
import com.telledor.gemmatest.engine.ModelDownloader
import com.telledor.gemmatest.theme.LocalNovaColors
import kotlinx.coroutines.CancellationException

/** First run: downloads, verifies and warms up the on-device model, then calls [onDone]. */
@Composable
fun SetupScreen(onDone: () -> Unit) {
    val colors = LocalNovaColors.current
    val context = LocalContext.current
    // The cast requires the application to be NovaApplication, so warmup fills the app-wide engine
    // holder rather than a screen-local one.
    val app = context.applicationContext as NovaApplication
    // remember keeps one downloader for the life of this composition.
    val downloader = remember { ModelDownloader(context) }
    var state by remember { mutableStateOf<SetupState>(SetupState.CheckingSpace) }
    var attempt by remember { mutableIntStateOf(0) }

    // Keyed on attempt: incrementing it cancels any running effect and starts a new one.
    LaunchedEffect(attempt) {
        try {
            // A false result means the downloader already reported InsufficientSpace or
            // VerifyFailed, so the screen only waits for Retry.
            if (downloader.download { state = it }) {
                state = SetupState.Warming
                app.engineHolder.warmup()
                onDone()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            state = SetupState.Failed(e.message ?: e.toString())
        }
    }

    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        AuroraBackground()
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("Setting up Irachat", color = colors.text0, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
            val message = when (val s = state) {
                SetupState.CheckingSpace -> "Checking free space…"
                is SetupState.Downloading -> "Downloading the model: %.1f of %.1f MB".format(s.downloaded / 1e6, s.total / 1e6)
                SetupState.Verifying -> "Verifying the download…"
                SetupState.VerifyFailed -> "The download is incomplete or damaged."
                SetupState.Warming -> "Warming up the model…"
                is SetupState.Failed -> "Setup failed: ${s.message}"
                SetupState.InsufficientSpace -> "Not enough free space for the model."
            }
            // The progress bar below shows only during Downloading and stays empty while total is
            // not positive, as with an unknown length.
            Text(message, color = colors.text2, textAlign = TextAlign.Center)
            (state as? SetupState.Downloading)?.let { s ->
                LinearProgressIndicator(
                    progress = { if (s.total > 0) s.downloaded.toFloat() / s.total else 0f },
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.cyan,
                )
            }
            // Retry is offered only in the three end states the effect cannot leave by itself.
            if (state == SetupState.VerifyFailed || state == SetupState.InsufficientSpace || state is SetupState.Failed) {
                Button(onClick = { attempt++ }) { Text("Retry") }
            }
        }
    }
}
