/*
 * Runs the app end to end under Robolectric at a fixed screen size, with a local test server
 * started before each test and stopped after it. Each test drives MainActivity through AppDriver
 * and checks what the screen shows; flags on the server switch it into failure modes.
 */
package com.telledor.gemmatest

import android.Manifest
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.ai.edge.litertlm.Conversation
import com.telledor.gemmatest.stubs.StandInServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Each job through MainActivity, as the app joins it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppTest {
    /**
     * Started at construction, so it is already serving when the rule launches the activity.
     */
    private val server = StandInServer().start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = AppDriver(rule)

    @After
    fun stopServer() = server.stop()

    @Test
    fun firstRunDownloadsTheModelThenSplashThenChat_andALaterStartSkipsSetup() {
        // The first start must have asked for the notification permission.
        assertTrue(shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
        app.waitFor("Setting up Irachat")
        app.waitForChat()
        // The whole file, 300,000 bytes here, must be in place under its final name.
        assertEquals(300_000L, File(rule.activity.filesDir, "model.litertlm").length())

        // Recreating with the model present must go straight to chat, without the setup screen.
        rule.activityRule.scenario.recreate()
        assertFalse(app.isShown("Setting up Irachat"))
        app.waitForChat()
    }

    @Test
    fun aModelCutShortFailsVerificationAndRetrySucceeds() {
        // A truncated body makes the byte count miss the declared length, so verification fails
        // and no model file remains.
        server.cutModelShort = true
        app.waitFor("The download is incomplete or damaged.")
        assertFalse(File(rule.activity.filesDir, "model.litertlm").exists())
        server.cutModelShort = false
        rule.onNodeWithText("Retry").performClick()
        app.waitForChat()
    }

    @Test
    fun anOfflineReplyStreamsAsMarkdownAndIsThereAfterReopeningFromTheDrawer() {
        app.waitForChat()
        app.send("# Cells\n- small\n```\nval x = 1\n```")
        app.waitForReplyEnd()
        // User bubbles are not parsed, so "Cells" and "•  small" can only match the reply rendered
        // as Markdown.
        assertTrue(app.isShown("Cells") && app.isShown("•  small") && app.isShown("val x = 1"))

        rule.onNodeWithText("New chat").performClick()
        app.waitForChat()
        rule.onNodeWithText("☰ Menu").performClick()
        // The drawer title is the first 40 characters of the message, so it starts with "# Cells"
        // and is matched as a substring.
        rule.onNodeWithText("# Cells", substring = true).performClick()
        app.waitFor("val x = 1")
    }

    @Test
    fun onlineModeTakesTheReplyFromTheService() {
        app.waitForChat()
        // The mode button names the current mode, so tapping "Offline" switches to online.
        rule.onNodeWithText("Offline").performClick()
        app.send("Hello service")
        // One turn: the service receives the empty history plus the new message.
        app.waitFor("Online reply on General (1 turns) to:")
    }

    @Test
    fun aFailedOnlineSendOffersAnOfflineRetryOrPutsTheTextBack() {
        server.failChat = true
        app.waitForChat()
        rule.onNodeWithText("Offline").performClick()
        app.send("First try")
        app.waitFor("The online service is unavailable.")
        rule.onNodeWithText("Retry").performClick()
        app.waitFor("Offline reply", substring = true)
        app.waitForReplyEnd()

        rule.onNodeWithText("Offline").performClick()
        app.send("Second try")
        app.waitFor("The online service is unavailable.")
        rule.onNodeWithText("Dismiss").performClick()
        // Dismiss must put the failed text back, and the failed turn's rows are gone, leaving the
        // single Resend of the first try.
        assertEquals("Second try", app.input())
        rule.onAllNodesWithText("Resend").assertCountEquals(1)
    }

    @Test
    fun stopEndsTheReplyAndKeepsItsPartialText() {
        // Slows each streamed word to 300 ms so Stop lands mid-reply; the finally block sets it
        // back to 40 ms.
        Conversation.WORD_DELAY_MILLIS = 300
        try {
            app.waitForChat()
            app.send("Tell me everything")
            app.waitFor("Offline reply", substring = true)
            rule.onNodeWithText("Stop").performClick()
            app.waitFor("Send")
            val partial = app.screenTexts().single { it.startsWith("Offline reply") }
            // 900 ms spans three word delays; an unchanged text shows nothing arrived after Stop
            // and the partial reply was kept.
            Thread.sleep(900)
            assertEquals(partial, app.screenTexts().single { it.startsWith("Offline reply") })
            assertEquals(1, app.screenTexts().count { it == "Tell me everything" })
        } finally {
            Conversation.WORD_DELAY_MILLIS = 40
        }
    }

    @Test
    fun resendSendsTheBubbleTextAgain() {
        app.waitForChat()
        app.send("Ping")
        app.waitForReplyEnd()
        rule.onNodeWithText("Resend").performClick()
        // A second Resend means a second user bubble for the resent text.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Resend").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun pickingASubjectStartsANewConversationListedUnderIt() {
        app.waitForChat()
        app.send("In general")
        app.waitForReplyEnd()
        rule.onNodeWithText("Subject: General ▾").performClick()
        rule.onNodeWithText("Biological Science").performClick()
        app.waitForChat()
        app.send("About cells")
        // The offline reply is expected to echo the system text, which carries the newly picked
        // subject.
        app.waitFor("assistant. Subject: Biological Science", substring = true)
        app.waitForReplyEnd()
        rule.onNodeWithText("☰ Menu").performClick()
        // Newest first.
        val top = { text: String -> rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Biological Science") < top("General"))
    }

    @Test
    fun deletingTheOpenConversationEmptiesTheScreenAndTheDrawer() {
        app.waitForChat()
        app.send("Delete me")
        app.waitForReplyEnd()
        rule.onNodeWithText("☰ Menu").performClick()
        rule.onNodeWithContentDescription("Delete Delete me").performClick()
        // Deleting the open chat leaves the drawer empty and the chat screen back at its start.
        app.waitFor("No conversations yet")
        app.waitForChat()
    }

    @Test
    fun aBlankSendIsIgnored() {
        app.waitForChat()
        app.send("   ")
        // Whitespace-only text creates no conversation and no bubbles.
        assertTrue(app.isShown("Ask Irachat anything"))
        assertTrue(app.isShown("No conversations yet"))
    }

    @Test
    fun theThemeControlFlipsLightAndDark() {
        app.waitForChat()
        rule.onNodeWithText("Dark").performClick()
        app.waitFor("Light")
        rule.onNodeWithText("Light").performClick()
        app.waitFor("Dark")
    }
}
