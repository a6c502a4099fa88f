/*
 * Builds a chat screen as one composable, NovaApp, that owns all chat state and hands it to
 * top-level functions as getter and setter lambdas. Sending starts a coroutine that calls
 * ChatRepository.sendMessage and streams replies into the messages list. Its Job is kept so that
 * stopping, starting a new chat, picking a subject or opening another conversation can cancel it
 * first. The messages list is kept oldest first but shown reversed in a bottom-anchored list. A
 * failed online send fills pendingFallbackText, which shows a dialog whose Retry sets offline
 * mode, puts the text back into the input and sends again.
 */
package com.telledor.gemmatest.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telledor.gemmatest.NovaApplication
import com.telledor.gemmatest.data.ConversationEntity
import com.telledor.gemmatest.model.ChatMsg
import com.telledor.gemmatest.model.Role
import com.telledor.gemmatest.repository.ChatRepository
import com.telledor.gemmatest.theme.LocalNovaColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException

/**
 * The first entry is the default subject, both on first composition and whenever newChat runs.
 */
val SUBJECTS = listOf(
    "General", "Physical Science", "Biological Science",
    "Medical Field", "Arts and Humanities",
)

/**
 * Holds the screen's state and lays out a drawer of saved conversations, a header, a subject
 * picker, the message list and the input area. Every action is forwarded to one of the functions
 * below.
 */
@Composable
fun NovaApp(isDark: Boolean, onToggleTheme: () -> Unit) {
    val colors = LocalNovaColors.current
    val context = LocalContext.current
    // The cast throws ClassCastException unless the application object is a NovaApplication.
    val app = context.applicationContext as NovaApplication
    // remember keeps one repository for as long as NovaApp stays in the composition, so every
    // callback below shares the same instance.
    val chatRepo = remember { 
        ChatRepository(context, app.engineHolder, app.onlineChatClient) 
    }

    // Kept in chronological order, oldest first. Unlike input, subject and online mode, it is
    // plain remember, so it is not restored after the activity is recreated.
    val messages = remember { mutableStateListOf<ChatMsg>() }
    var input by rememberSaveable { mutableStateOf("") }
    var isGenerating by remember { mutableStateOf(false) }
    var waitingForFirstToken by remember { mutableStateOf(false) }
    var showColdStartNotice by remember { mutableStateOf(false) }
    // Null means the current chat has no stored conversation yet. sendMessage fills it in through
    // onConversationCreated.
    var activeConversationId by remember { mutableStateOf<Long?>(null) }
    var currentSubject by rememberSaveable { mutableStateOf(SUBJECTS.first()) }
    var isOnlineMode by rememberSaveable { mutableStateOf(false) }
    // Holds the user's message text when an online request fails,
    // so the dialog can offer an offline retry.
    var pendingFallbackText by remember { mutableStateOf<String?>(null) }
    val conversations = remember { mutableStateListOf<ConversationEntity>() }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // The coroutine that streams the current reply. It is non-null only between sendMessage
    // launching it and either its own cleanup or stopGeneration.
    var generationJob by remember { mutableStateOf<Job?>(null) }

    // Observe the conversation list for the drawer.
    LaunchedEffect(Unit) {
        // Each emission replaces the whole drawer list. Collection runs until NovaApp leaves the
        // composition.
        chatRepo.conversationsFlow().collect { list ->
            conversations.clear()
            conversations.addAll(list)
        }
    }

    // Keep the newest message in view while streaming, but only if the user
    // is already at the live edge; if they scrolled up to read, leave them
    // alone. An offset below 24px still counts as being at the bottom.
    LaunchedEffect(messages.size, messages.lastOrNull()?.text?.length, waitingForFirstToken) {
        // With reverseLayout, index 0 is the bottom item, meaning the typing indicator or the
        // newest message. For example, a user who scrolled up so that item 3 is first visible is
        // not pulled back down.
        val isFollowingLive = listState.firstVisibleItemIndex == 0 &&
            listState.firstVisibleItemScrollOffset < 24
        if ((messages.isNotEmpty() || waitingForFirstToken) && isFollowingLive) {
            listState.scrollToItem(0)
        }
    }

    // The lambda must return a DisposableEffectResult, whose dispose runs once when NovaApp leaves
    // the composition.
    DisposableEffect(Unit) { RepositoryDisposer(chatRepo) }

    // Shown when an online send fails. Confirming re-sends the message offline.
    pendingFallbackText?.let { failedText ->
        AlertDialog(
            onDismissRequest = { pendingFallbackText = null },
            title = { Text("Offline") },
            text = { Text("The online service is unavailable.") },
            confirmButton = {
                TextButton(onClick = {
                    isOnlineMode = false
                    pendingFallbackText = null
                    input = failedText
                    sendMessage(
                        app, messages, scope, { input }, { input = it },
                        { isGenerating }, { isGenerating = it },
                        { isOnlineMode }, { waitingForFirstToken }, { waitingForFirstToken = it },
                        { showColdStartNotice = it }, listState,
                        { activeConversationId }, { activeConversationId = it },
                        chatRepo, { currentSubject }, { pendingFallbackText = it },
                        { generationJob }, { generationJob = it }
                    )
                }) { Text("Retry") }
            },
            dismissButton = {
                TextButton(onClick = {
                    pendingFallbackText = null
                    input = failedText
                }) { Text("Dismiss") }
            },
        )
    }

    // systemBarsPadding and imePadding keep the content clear of the status and navigation bars
    // and the keyboard. AuroraBackground is drawn first, so it sits behind the drawer and the
    // chat.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .imePadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        AuroraBackground()

        ModalNavigationDrawer(
            drawerState = drawerState,
            drawerContent = {
                ModalDrawerSheet(
                    drawerContainerColor = colors.bg1,
                ) {
                    // Selecting and deleting both pass lambdas over the same state variables, so
                    // the helpers change this screen's state directly.
                    Sidebar(
                        conversations = conversations,
                        activeConversationId = activeConversationId,
                        onSelect = { id ->
                            loadConversation(scope, { isGenerating }, { isGenerating = it }, messages, { generationJob }, { generationJob = it }, { waitingForFirstToken }, { waitingForFirstToken = it }, chatRepo, drawerState, { activeConversationId }, { activeConversationId = it }, id)
                        },
                        onDelete = { id ->
                            deleteConversation(scope, chatRepo, { activeConversationId }, { activeConversationId = it }, messages, { isGenerating }, { isGenerating = it }, { generationJob }, { generationJob = it }, { waitingForFirstToken }, { waitingForFirstToken = it }, { currentSubject }, { currentSubject = it }, drawerState, id)
                        }
                    )
                }
            },
        ) {
            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The online toggle is the one action here that is refused rather than cancelling
                // a running reply.
                AppHeader(
                    onNewChat = { newChat(chatRepo, messages, scope, { isGenerating }, { isGenerating = it }, { generationJob }, { generationJob = it }, { waitingForFirstToken }, { waitingForFirstToken = it }, { activeConversationId }, { activeConversationId = it }, { currentSubject }, { currentSubject = it }, drawerState) },
                    onMenu = { scope.launch { drawerState.open() } },
                    onToggleTheme = onToggleTheme,
                    isDark = isDark,
                    isGenerating = isGenerating,
                    isOnlineMode = isOnlineMode,
                    onToggleOnline = {
                        // The mode can't be switched while a reply is generating.
                        if (!isGenerating) {
                            isOnlineMode = !isOnlineMode
                        }
                    }
                )
                // Choosing a subject always starts an empty, unsaved chat, even if the same
                // subject is chosen again.
                SubjectDropdown(
                    subjects = SUBJECTS,
                    selected = currentSubject,
                    onSelect = { subject ->
                        enterSubject(chatRepo, messages, scope, { isGenerating }, { isGenerating = it }, { generationJob }, { generationJob = it }, { waitingForFirstToken }, { waitingForFirstToken = it }, { activeConversationId }, { activeConversationId = it }, { currentSubject }, { currentSubject = it }, drawerState, subject)
                    },
                )

                // weight(1f) gives the message area all the height left between the header and
                // subject row above and the input area below.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    if (messages.isEmpty()) {
                        // Empty state.
                        Column(
                            modifier = Modifier.align(Alignment.Center).padding(32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(56.dp)
                                    .clip(RoundedCornerShape(16.dp))
                                    .background(Brush.linearGradient(listOf(colors.blue500, colors.cyan))),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("✦", fontSize = 26.sp)
                            }
                            Spacer(Modifier.height(16.dp))
                            Text("Ask Irachat anything", color = colors.text0, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.height(8.dp))
                            Text("Pick a subject above, or just start typing.", color = colors.text2, fontSize = 13.5.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
                        }
                    } else {
                        // reverseLayout keeps the newest message at the
                        // bottom; the list is fed newest first.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(start = 18.dp, top = 26.dp, end = 18.dp, bottom = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(18.dp),
                            reverseLayout = true,
                        ) {
                            // Emitted before the messages, so with reverseLayout it sits at the
                            // very bottom, under the newest message, until the first token
                            // arrives.
                            if (waitingForFirstToken) {
                                item { TypingIndicator(showColdStartNotice) }
                            }
                            // asReversed is a reversed view of the state list, not a copy, so
                            // newest first becomes item 0 without copying on each recomposition.
                            itemsIndexed(messages.asReversed()) { _, msg ->
                                ChatBubble(
                                    msg,
                                    onResend = { text ->
                                        resendMessage(
                                            { input = it }, app, messages, scope,
                                            { isOnlineMode }, { waitingForFirstToken }, { waitingForFirstToken = it },
                                            { showColdStartNotice = it }, listState,
                                            { activeConversationId }, { activeConversationId = it },
                                            chatRepo, { currentSubject }, { pendingFallbackText = it },
                                            { input }, { generationJob }, { generationJob = it },
                                            { isGenerating }, { isGenerating = it }, text
                                        )
                                    }
                                )
                            }
                        }
                    }

                }

                // Send and Stop share the same state lambdas that the dialog and the resend path
                // use.
                InputArea(
                    text = input,
                    onTextChange = { input = it },
                    isGenerating = isGenerating,
                    onSend = {
                        sendMessage(
                            app, messages, scope, { input }, { input = it },
                            { isGenerating }, { isGenerating = it },
                            { isOnlineMode }, { waitingForFirstToken }, { waitingForFirstToken = it },
                            { showColdStartNotice = it }, listState,
                            { activeConversationId }, { activeConversationId = it },
                            chatRepo, { currentSubject }, { pendingFallbackText = it },
                            { generationJob }, { generationJob = it }
                        )
                    },
                    onStop = {
                        stopGeneration(messages, { generationJob }, { generationJob = it }, { isGenerating }, { isGenerating = it }, { waitingForFirstToken }, { waitingForFirstToken = it })
                    }
                )
            }
        }
    }
}

/**
 * Needed because sendMessage rethrows cancellation, which skips its own cleanup after the try
 * block. This function therefore resets the job, isGenerating and the waiting flag itself, and
 * closes any partial reply. getIsGen and getWait are passed along but not read here.
 */
private fun stopGeneration(
    messages: MutableList<ChatMsg>,
    getJob: () -> Job?,
    setJob: (Job?) -> Unit,
    getIsGen: () -> Boolean,
    setIsGen: (Boolean) -> Unit,
    getWait: () -> Boolean,
    setWait: (Boolean) -> Unit
) {
    // Cancelling a null job does nothing, so this is harmless when no reply is running.
    getJob()?.cancel()
    setJob(null)
    setIsGen(false)
    setWait(false)
    // Mark a half-streamed reply as finished.
    if (messages.isNotEmpty() && messages.last().streaming) {
        // Replaces the last entry with a copy whose streaming is false. The partial text stays
        // visible as an ordinary reply.
        messages.add(messages.removeAt(messages.size - 1).copy(streaming = false))
    }
}

/**
 * Opens a saved conversation in place of the current one. Any running reply is stopped first, so
 * its tokens cannot land in the newly loaded list.
 */
private fun loadConversation(
    scope: CoroutineScope,
    getIsGen: () -> Boolean,
    setIsGen: (Boolean) -> Unit,
    messages: MutableList<ChatMsg>,
    getJob: () -> Job?,
    setJob: (Job?) -> Unit,
    getWait: () -> Boolean,
    setWait: (Boolean) -> Unit,
    chatRepo: ChatRepository,
    drawerState: DrawerState,
    getActiveId: () -> Long?,
    setActiveId: (Long?) -> Unit,
    id: Long
) {
    if (getIsGen()) stopGeneration(messages, getJob, setJob, getIsGen, setIsGen, getWait, setWait)
    scope.launch {
        // Set before loading, so any late callback from an older send no longer matches its own
        // conversation id and is ignored.
        setActiveId(id)
        chatRepo.resetActiveConversation()
        messages.clear()
        // Cleared first and then filled from storage, so nothing from the previous chat remains.
        // The drawer closes only after the load returns.
        messages.addAll(chatRepo.loadMessages(id))
        drawerState.close()
    }
}

/**
 * Resets to an empty chat under the default subject. With the active id null, the next send passes
 * null to the repository and learns the new id through onConversationCreated.
 */
private fun newChat(
    chatRepo: ChatRepository,
    messages: MutableList<ChatMsg>,
    scope: CoroutineScope,
    getIsGen: () -> Boolean,
    setIsGen: (Boolean) -> Unit,
    getJob: () -> Job?,
    setJob: (Job?) -> Unit,
    getWait: () -> Boolean,
    setWait: (Boolean) -> Unit,
    getActiveId: () -> Long?,
    setActiveId: (Long?) -> Unit,
    getSubject: () -> String,
    setSubject: (String) -> Unit,
    drawerState: DrawerState
) {
    if (getIsGen()) stopGeneration(messages, getJob, setJob, getIsGen, setIsGen, getWait, setWait)
    setActiveId(null)
    setSubject(SUBJECTS.first())
    chatRepo.resetActiveConversation()
    messages.clear()
    // Only closing the drawer needs a coroutine, because it animates. Everything above takes
    // effect immediately.
    scope.launch { drawerState.close() }
}

/**
 * Same steps as newChat, except the chosen subject is kept instead of the default one.
 */
private fun enterSubject(
    chatRepo: ChatRepository,
    messages: MutableList<ChatMsg>,
    scope: CoroutineScope,
    getIsGen: () -> Boolean,
    setIsGen: (Boolean) -> Unit,
    getJob: () -> Job?,
    setJob: (Job?) -> Unit,
    getWait: () -> Boolean,
    setWait: (Boolean) -> Unit,
    getActiveId: () -> Long?,
    setActiveId: (Long?) -> Unit,
    getSubject: () -> String,
    setSubject: (String) -> Unit,
    drawerState: DrawerState,
    subject: String
) {
    if (getIsGen()) stopGeneration(messages, getJob, setJob, getIsGen, setIsGen, getWait, setWait)
    setActiveId(null)
    setSubject(subject)
    chatRepo.resetActiveConversation()
    messages.clear()
    scope.launch { drawerState.close() }
}

/**
 * The stored conversation is deleted first. The visible chat is reset only if it was the one
 * deleted; otherwise the screen, including any running reply, is left as it is.
 */
private fun deleteConversation(
    scope: CoroutineScope,
    chatRepo: ChatRepository,
    getActiveId: () -> Long?,
    setActiveId: (Long?) -> Unit,
    messages: MutableList<ChatMsg>,
    getIsGen: () -> Boolean,
    setIsGen: (Boolean) -> Unit,
    getJob: () -> Job?,
    setJob: (Job?) -> Unit,
    getWait: () -> Boolean,
    setWait: (Boolean) -> Unit,
    getSubject: () -> String,
    setSubject: (String) -> Unit,
    drawerState: DrawerState,
    id: Long
) {
    scope.launch {
        chatRepo.deleteConversation(id)
        if (getActiveId() == id) {
            // newChat also stops a running reply, which matters when the deleted conversation is
            // the one still streaming.
            newChat(chatRepo, messages, scope, getIsGen, setIsGen, getJob, setJob, getWait, setWait, getActiveId, setActiveId, getSubject, setSubject, drawerState)
        }
    }
}

/**
 * Sends the trimmed input and streams the reply into messages. It returns at once for blank input
 * or while a reply is running, so repeated taps on Send start only one request.
 */
private fun sendMessage(
    app: NovaApplication,
    messages: MutableList<ChatMsg>,
    scope: CoroutineScope,
    getInput: () -> String,
    setInput: (String) -> Unit,
    getIsGen: () -> Boolean,
    setIsGen: (Boolean) -> Unit,
    getOnline: () -> Boolean,
    getWait: () -> Boolean,
    setWait: (Boolean) -> Unit,
    setColdStart: (Boolean) -> Unit,
    listState: LazyListState,
    getActiveId: () -> Long?,
    setActiveId: (Long?) -> Unit,
    chatRepo: ChatRepository,
    getSubject: () -> String,
    setPendingFallback: (String?) -> Unit,
    getJob: () -> Job?,
    setJob: (Job?) -> Unit
) {
    // For example, "  hi \n" becomes "hi", while "   " becomes empty and nothing is sent.
    val text = getInput().trim()
    if (text.isEmpty() || getIsGen()) return
    // Snapshot the engine's readiness and online mode before anything
    // changes; both the typing-indicator notice and the request use them.
    val engineAlreadyReady = app.engineHolder.isReady
    val sendingOnline = getOnline()

    messages.add(ChatMsg(Role.USER, text))

    setInput("")
    setIsGen(true)
    setWait(true)
    // The cold-start notice is shown only for an offline send while the engine is not yet ready.
    // An online send, or an offline one with a ready engine, shows the plain indicator.
    setColdStart(!sendingOnline && !engineAlreadyReady)
    scope.launch { listState.scrollToItem(0) }

    // This records which conversation this send belongs to, and is updated if the repository
    // creates one. The callbacks compare it with the active id, so output is dropped once the user
    // is viewing another chat. For example, a reply for conversation 5 stops updating after
    // conversation 7 is opened.
    var currentConversationId: Long? = getActiveId()

    setJob(scope.launch {
        try {
            chatRepo.sendMessage(
                text = text,
                subject = getSubject(),
                isOnline = sendingOnline,
                activeConversationId = getActiveId(),
                onConversationCreated = { id ->
                    setActiveId(id)
                    currentConversationId = id
                },
                onToken = { cumulative ->
                    if (getActiveId() == currentConversationId) {
                        // Each token call carries the whole reply so far, so the text is replaced,
                        // not appended. The first call adds the AI message and hides the typing
                        // indicator. Later calls, such as "Hel" then "Hello", overwrite the last
                        // entry.
                        if (getWait()) {
                            messages.add(ChatMsg(Role.AI, cumulative, streaming = true))
                            setWait(false)
                        } else {
                            messages.add(messages.removeAt(messages.size - 1).copy(text = cumulative, streaming = true))
                        }
                    }
                },
                onError = { failedText, conversationWasDeleted, wasOnline ->
                    if (getActiveId() == currentConversationId) {
                        // Removes the failed exchange from the view. For example, [..., USER "hi",
                        // AI "He" (streaming)] loses both entries and "hi" goes back into the
                        // input.
                        if (messages.isNotEmpty() && messages.last().streaming) {
                            messages.removeAt(messages.size - 1)
                        }
                        if (messages.isNotEmpty() && messages.last().role == Role.USER && messages.last().text == failedText) {
                            messages.removeAt(messages.size - 1)
                        }

                        // Restore input field so the user can edit and retry.
                        setInput(failedText)

                        // With the id cleared, the next send starts a new conversation instead of
                        // pointing at a deleted one.
                        if (conversationWasDeleted) {
                            setActiveId(null)
                        }

                        // Online request failed: offer an offline retry.
                        if (wasOnline) {
                            // Setting this shows the Offline dialog, whose Retry sends the same
                            // text again with online mode off.
                            setPendingFallback(failedText)
                        }
                    }
                }
            )
        } catch (e: CancellationException) {
            // Rethrown so the coroutine really ends. The cleanup below is then skipped, and
            // stopGeneration does that work instead.
            throw e
        } catch (e: Exception) {
            // Any other failure just ends the generation.
        }

        // Reached after a normal finish or a swallowed error. It closes the last reply and clears
        // the generating state, whichever conversation is now shown.
        if (messages.isNotEmpty() && messages.last().streaming) {
            messages.add(messages.removeAt(messages.size - 1).copy(streaming = false))
        }

        setIsGen(false)
        setWait(false)
        setJob(null)
    })
}

/**
 * Resends an earlier message by placing its text in the input and running the normal send path,
 * which then clears the input again. The early return keeps a user's draft from being overwritten
 * while a reply is still running, because sendMessage would otherwise refuse the send and leave
 * the resent text in the field.
 */
private fun resendMessage(
    setInput: (String) -> Unit,
    app: NovaApplication,
    messages: MutableList<ChatMsg>,
    scope: CoroutineScope,
    getOnline: () -> Boolean,
    getWait: () -> Boolean,
    setWait: (Boolean) -> Unit,
    setColdStart: (Boolean) -> Unit,
    listState: LazyListState,
    getActiveId: () -> Long?,
    setActiveId: (Long?) -> Unit,
    chatRepo: ChatRepository,
    getSubject: () -> String,
    setPendingFallback: (String?) -> Unit,
    getInput: () -> String,
    getJob: () -> Job?,
    setJob: (Job?) -> Unit,
    getIsGen: () -> Boolean,
    setIsGen: (Boolean) -> Unit,
    text: String
) {
    if (getIsGen()) return
    setInput(text)
    sendMessage(app, messages, scope, getInput, setInput, getIsGen, setIsGen, getOnline, getWait, setWait, setColdStart, listState, getActiveId, setActiveId, chatRepo, getSubject, setPendingFallback, getJob, setJob)
}

/** [resendMessage] for callers that hold the state holders themselves, such as [ResendHandler]. */
fun resendMessage(
    isGenerating: MutableState<Boolean>,
    input: MutableState<String>,
    app: NovaApplication,
    messages: MutableList<ChatMsg>,
    scope: CoroutineScope,
    isOnlineMode: MutableState<Boolean>,
    waitingForFirstToken: MutableState<Boolean>,
    showColdStartNotice: MutableState<Boolean>,
    listState: LazyListState,
    activeConversationId: MutableState<Long?>,
    chatRepo: ChatRepository,
    currentSubject: MutableState<String>,
    pendingFallbackText: MutableState<String?>,
    generationJob: MutableState<Job?>,
    text: String
) = resendMessage(
    { input.value = it }, app, messages, scope,
    { isOnlineMode.value }, { waitingForFirstToken.value }, { waitingForFirstToken.value = it },
    { showColdStartNotice.value = it }, listState,
    { activeConversationId.value }, { activeConversationId.value = it },
    chatRepo, { currentSubject.value }, { pendingFallbackText.value = it },
    { input.value }, { generationJob.value }, { generationJob.value = it },
    { isGenerating.value }, { isGenerating.value = it }, text
)
