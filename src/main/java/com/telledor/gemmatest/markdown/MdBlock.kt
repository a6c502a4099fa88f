package com.telledor.gemmatest.markdown

/** Parsed markdown blocks: paragraphs, headers, code blocks and bullets. */
sealed class MdBlock {
    data class Paragraph(val text: String) : MdBlock()
    /**
     * Level is stored as given; nothing here limits its range.
     */
    data class Header(val level: Int, val text: String) : MdBlock()
    data class Code(val text: String) : MdBlock()
    data class Bullet(val text: String) : MdBlock()
}
