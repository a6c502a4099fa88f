/*
 * Checks how parseMarkdown splits text into header, paragraph, bullet and fenced code blocks.
 */
package com.telledor.gemmatest

import com.telledor.gemmatest.markdown.MdBlock.Bullet
import com.telledor.gemmatest.markdown.MdBlock.Code
import com.telledor.gemmatest.markdown.MdBlock.Header
import com.telledor.gemmatest.markdown.MdBlock.Paragraph
import com.telledor.gemmatest.markdown.parseMarkdown
import org.junit.Assert.assertEquals
import org.junit.Test

class MarkdownParserTest {
    @Test
    fun eachBlockKind() {
        // The # inside the fence stays code, and "#end", which has no space after the hash,
        // becomes a paragraph.
        assertEquals(
            listOf(Header(2, "Title"), Paragraph("one\ntwo"), Bullet("a"), Bullet("b"), Code("# x\n  y"), Paragraph("#end")),
            parseMarkdown("## Title\none\ntwo\n\n- a\n* b\n```kotlin\n# x\n  y\n```\n#end"),
        )
    }

    @Test
    fun anUnterminatedFenceRunsToTheEnd() {
        // With no closing fence, the code block takes every remaining line, blank ones included.
        assertEquals(listOf(Paragraph("Code:"), Code("a\n\nb")), parseMarkdown("Code:\n```\na\n\nb"))
    }
}
