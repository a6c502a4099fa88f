/*
 * Turns model reply text into a flat list of display blocks in one pass over its lines, collecting
 * paragraph and fence lines in buffers and flushing them whenever a block ends.
 */
package com.telledor.gemmatest.markdown

private val HEADER = Regex("(#+)\\s+(.*)")

/**
 * Splits reply text into blocks: ``` fences give [MdBlock.Code] (an unterminated fence runs to the
 * end), #-headers [MdBlock.Header], "- " and "* " lines [MdBlock.Bullet], and other consecutive
 * non-blank lines one [MdBlock.Paragraph].
 */
fun parseMarkdown(text: String): List<MdBlock> {
    val blocks = mutableListOf<MdBlock>()
    val paragraph = mutableListOf<String>()
    val code = mutableListOf<String>()
    var inCode = false
    fun endParagraph() {
        if (paragraph.isNotEmpty()) blocks.add(MdBlock.Paragraph(paragraph.joinToString("\n")))
        paragraph.clear()
    }
    // Example: "# Cells\n- small\n```\nval x = 1\n```" yields Header(1, "Cells"), Bullet("small")
    // and Code("val x = 1").
    for (line in text.lines()) {
        val trimmed = line.trim()
        val header = HEADER.matchEntire(trimmed)
        when {
            // Checked before inCode so a fence line can close the block; any text after the
            // backticks on that line is dropped.
            trimmed.startsWith("```") -> {
                if (inCode) blocks.add(MdBlock.Code(code.joinToString("\n"))) else endParagraph()
                code.clear()
                inCode = !inCode
            }
            // Code keeps the untrimmed line, so indentation and blank lines inside a fence
            // survive.
            inCode -> code.add(line)
            trimmed.isEmpty() -> endParagraph()
            header != null -> {
                endParagraph()
                blocks.add(MdBlock.Header(header.groupValues[1].length, header.groupValues[2]))
            }
            trimmed.startsWith("- ") || trimmed.startsWith("* ") -> {
                endParagraph()
                blocks.add(MdBlock.Bullet(trimmed.substring(2)))
            }
            else -> paragraph.add(trimmed)
        }
    }
    if (inCode) blocks.add(MdBlock.Code(code.joinToString("\n")))
    endParagraph()
    return blocks
}
