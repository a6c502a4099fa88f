/*
 * Wraps the Compose test rule in user-level steps that find nodes by visible text, wait on
 * conditions with timeouts, and type into the screen's single editable field.
 */
package com.telledor.gemmatest

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.io.File

/** Drives MainActivity as a person would: waits for screens, types, sends. */
class AppDriver(val rule: AndroidComposeTestRule<*, MainActivity>) {
    /**
     * Searches the unmerged tree so text inside buttons and other merged nodes is found too.
     */
    fun isShown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil fails the test if the text has not appeared within the timeout, 20 seconds by
     * default.
     */
    fun waitFor(text: String, substring: Boolean = false, timeoutMillis: Long = 20_000) =
        rule.waitUntil(timeoutMillis) { isShown(text, substring) }

    /** Waits through setup and splash to the empty chat screen. */
    fun waitForChat() = waitFor("Ask Irachat anything")

    fun send(text: String) {
        // Replaces the whole field text; onNode requires exactly one editable node on screen.
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        rule.onNodeWithText("Send").performClick()
    }

    /**
     * The input button reads Send only when no reply is running, so its return marks the reply's
     * end.
     */
    fun waitForReplyEnd() = rule.waitUntil(20_000) { isShown("Send") }

    fun input(): String = rule.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    /** Every text on screen, top to bottom. */
    fun screenTexts(): List<String> =
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().filter { it.boundsInRoot.right > 0 }.sortedBy { it.boundsInRoot.top }
            .map { node -> node.config[SemanticsProperties.Text].joinToString(" ") }

    /**
     * Writes a full-quality PNG under target/, relative to the working directory.
     */
    fun screenshot(name: String): File {
        val file = File("target/$name.png")
        file.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
