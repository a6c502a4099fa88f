/*
 * Composables for the chat screen: header controls, subject picker, history drawer, typing
 * indicator, message bubbles with reply Markdown, and the input row. Every piece reads its colours
 * from LocalNovaColors when composed, so switching the provided palette restyles all of them. They
 * keep no chat state of their own beyond the dropdown's open flag; every action goes back to the
 * caller through its lambdas.
 */
package com.telledor.gemmatest.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telledor.gemmatest.data.ConversationEntity
import com.telledor.gemmatest.markdown.MdBlock
import com.telledor.gemmatest.markdown.parseMarkdown
import com.telledor.gemmatest.model.ChatMsg
import com.telledor.gemmatest.model.Role
import com.telledor.gemmatest.theme.LocalNovaColors

/** The screen's backdrop: the palette's two backgrounds with a blue glow at the top. */
@Composable
fun AuroraBackground() {
    // Both boxes are emitted into the caller's layout; inside a Box they overlap, the radial glow
    // drawn over the vertical gradient because it comes second.
    val colors = LocalNovaColors.current
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(colors.bg1, colors.bg0))))
    // With no centre given, the radial gradient is centred on the box and fades from 18% opaque
    // blue to transparent.
    Box(Modifier.fillMaxSize().background(Brush.radialGradient(listOf(colors.blue500.copy(alpha = 0.18f), Color.Transparent))))
}

@Composable
private fun HeaderButton(label: String, enabled: Boolean = true, onClick: () -> Unit) {
    // A disabled button keeps its label but draws it at 40% opacity.
    TextButton(onClick = onClick, enabled = enabled, contentPadding = PaddingValues(horizontal = 8.dp)) { Text(label, color = LocalNovaColors.current.text0.copy(alpha = if (enabled) 1f else 0.4f), fontSize = 13.sp) }
}

@Composable
fun AppHeader(
    onNewChat: () -> Unit,
    onMenu: () -> Unit,
    onToggleTheme: () -> Unit,
    isDark: Boolean,
    isGenerating: Boolean,
    isOnlineMode: Boolean,
    onToggleOnline: () -> Unit,
) {
    val colors = LocalNovaColors.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        HeaderButton("☰ Menu", onClick = onMenu)
        // weight(1f) gives the title all free width, pushing the buttons to the right end of the
        // row.
        Text("Irachat", color = colors.text0, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, modifier = Modifier.weight(1f))
        // Names the mode in force; tapping switches to the other one.
        HeaderButton(if (isOnlineMode) "Online" else "Offline", enabled = !isGenerating, onClick = onToggleOnline)
        // The label names the theme a tap switches to: dark mode shows "Light".
        HeaderButton(if (isDark) "Light" else "Dark", onClick = onToggleTheme)
        HeaderButton("New chat", onClick = onNewChat)
    }
}

@Composable
fun SubjectDropdown(subjects: List<String>, selected: String, onSelect: (String) -> Unit) {
    // Only the menu's open flag is local; the chosen subject stays with the caller.
    var expanded by remember { mutableStateOf(false) }
    Box(Modifier.padding(horizontal = 16.dp)) {
        TextButton(onClick = { expanded = true }) { Text("Subject: $selected ▾", color = LocalNovaColors.current.cyan) }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Choosing an item closes the menu before handing the subject back.
            subjects.forEach { subject ->
                DropdownMenuItem(text = { Text(subject) }, onClick = {
                    expanded = false
                    onSelect(subject)
                })
            }
        }
    }
}

/** The history drawer: stored conversations, the open one marked, each with a delete control. */
@Composable
fun Sidebar(
    conversations: List<ConversationEntity>,
    activeConversationId: Long?,
    onSelect: (Long) -> Unit,
    onDelete: (Long) -> Unit,
) {
    val colors = LocalNovaColors.current
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Text("History", color = colors.text0, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(8.dp))
        // The empty notice sits above the list, which then has no items.
        if (conversations.isEmpty()) Text("No conversations yet", color = colors.text2, modifier = Modifier.padding(8.dp))
        LazyColumn {
            // Keying rows by conversation id keeps each row's state with its conversation when the
            // newest-first order changes.
            items(conversations, key = { it.id }) { conversation ->
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                        .background(if (conversation.id == activeConversationId) colors.surface else Color.Transparent)
                        .clickable { onSelect(conversation.id) }.padding(start = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(conversation.title, color = colors.text0, maxLines = 1)
                        Text(conversation.subject, color = colors.text2, fontSize = 12.sp)
                    }
                    // The content description "Delete " plus the title gives screen readers and
                    // tests a handle on the bare ✕ symbol.
                    TextButton(
                        onClick = { onDelete(conversation.id) },
                        modifier = Modifier.semantics { contentDescription = "Delete ${conversation.title}" },
                    ) { Text("✕", color = colors.text2) }
                }
            }
        }
    }
}

@Composable
fun TypingIndicator(showColdStartNotice: Boolean) {
    val colors = LocalNovaColors.current
    Column {
        Text("● ● ●", color = colors.cyan, modifier = Modifier.semantics { contentDescription = "Typing" })
        // The cold-start line shows only while the caller reports the on-device model is still
        // starting.
        if (showColdStartNotice) Text("Starting the on-device model; the first reply takes a moment.", color = colors.text2, fontSize = 12.sp)
    }
}

@Composable
fun ChatBubble(msg: ChatMsg, onResend: (String) -> Unit) {
    val colors = LocalNovaColors.current
    val isUser = msg.role == Role.USER
    // User messages align to the end and replies to the start; each bubble is capped at 320 dp
    // wide.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (isUser) Alignment.End else Alignment.Start) {
        Column(
            Modifier.widthIn(max = 320.dp).clip(RoundedCornerShape(16.dp))
                .background(if (isUser) colors.blue500 else colors.surface).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Only replies are parsed as Markdown, again on each recomposition; user text is shown
            // exactly as typed.
            if (isUser) Text(msg.text, color = Color.White) else parseMarkdown(msg.text).forEach { MarkdownBlock(it) }
        }
        if (isUser) {
            // Resend appears under user bubbles only and hands back that bubble's text.
            TextButton(onClick = { onResend(msg.text) }) { Text("Resend", color = colors.text2, fontSize = 12.sp) }
        }
    }
}

@Composable
private fun MarkdownBlock(block: MdBlock) {
    val colors = LocalNovaColors.current
    // Header size falls 2 sp per level from 24: level 1 is 22 sp, level 3 is 18 sp, and any level
    // above 5 is clamped to 14 sp.
    when (block) {
        is MdBlock.Paragraph -> Text(block.text, color = colors.text0)
        is MdBlock.Header -> Text(block.text, color = colors.text0, fontWeight = FontWeight.Bold, fontSize = (24 - 2 * block.level.coerceIn(1, 5)).sp)
        is MdBlock.Bullet -> Text("•  ${block.text}", color = colors.text0)
        is MdBlock.Code -> Text(
            block.text, color = colors.cyan, fontFamily = FontFamily.Monospace, fontSize = 13.sp,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(colors.bg0).padding(8.dp),
        )
    }
}

@Composable
fun InputArea(text: String, onTextChange: (String) -> Unit, isGenerating: Boolean, onSend: () -> Unit, onStop: () -> Unit) {
    val colors = LocalNovaColors.current
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The text field takes the row's free width while the button keeps its own size.
        OutlinedTextField(
            value = text,
            onValueChange = onTextChange,
            placeholder = { Text("Message Irachat") },
            modifier = Modifier.weight(1f),
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = colors.text0, unfocusedTextColor = colors.text0),
        )
        // One button serves both roles: while generating it is red and calls onStop, otherwise it
        // calls onSend, so the label "Send" marks that no reply is running.
        Button(
            onClick = if (isGenerating) onStop else onSend,
            colors = ButtonDefaults.buttonColors(containerColor = if (isGenerating) Color(0xFFDC2626) else colors.blue500),
            modifier = Modifier.padding(start = 8.dp),
        ) { Text(if (isGenerating) "Stop" else "Send", color = Color.White) }
    }
}
