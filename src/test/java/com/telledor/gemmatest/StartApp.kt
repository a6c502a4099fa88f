package com.telledor.gemmatest

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.telledor.gemmatest.stubs.StandInServer
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the app under Robolectric against the stand-in server, through setup and
 * splash, sending each message of -Dsay (separated by |, \n for a new line). Left out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    private val server = StandInServer().start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stopServer() = server.stop()

    @Test
    fun start() {
        val app = AppDriver(rule)
        val seen = mutableSetOf<String>()
        rule.waitUntil(30_000) {
            val texts = app.screenTexts()
            texts.filter { it.startsWith("Downloading") || it.endsWith("…") }.forEach { if (seen.add(it)) println("setup: $it") }
            if (texts.isEmpty() && seen.add("splash")) println("splash: the logo's reveal while the engine warms up")
            app.isShown("Ask Irachat anything")
        }
        println("chat screen shown")
        System.getProperty("say", "Hello").split("|").filter { it.isNotBlank() }.forEach { text ->
            app.send(text.replace("\\n", "\n"))
            app.waitForReplyEnd()
        }
        println("screen:")
        app.screenTexts().forEach { println("  $it") }
        println("screenshot: ${app.screenshot("start").absolutePath}")
    }
}
