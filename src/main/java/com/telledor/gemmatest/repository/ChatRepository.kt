/*
 * Persists chats through Room and runs each send: it records the turn, streams a reply from the
 * online client or a cached engine conversation, and settles the stored reply on success, failure
 * or cancellation. engineConversation is state shared across sends; it holds the engine's own
 * memory of the open chat and is dropped by resetActiveConversation, close and every online send.
 * sendMessage reads the history before inserting the new turn, so neither reply source receives
 * that turn twice.
 */
package com.telledor.gemmatest.repository

import android.content.Context
import androidx.room.Room
import com.google.ai.edge.litertlm.Contents
import com.google.ai.edge.litertlm.Conversation
import com.google.ai.edge.litertlm.ConversationConfig
import com.google.ai.edge.litertlm.Message
import com.telledor.gemmatest.data.ChatDatabase
import com.telledor.gemmatest.data.ConversationEntity
import com.telledor.gemmatest.data.MessageEntity
import com.telledor.gemmatest.engine.EngineHolder
import com.telledor.gemmatest.model.ChatMsg
import com.telledor.gemmatest.model.Role
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/** Stores conversations and produces replies from the on-device engine or the online service. */
class ChatRepository(
    context: Context,
    private val engineHolder: EngineHolder,
    private val onlineChatClient: OnlineChatClient,
) {
    val db: ChatDatabase = Room.databaseBuilder(context.applicationContext, ChatDatabase::class.java, "chat.db").build()

    /** The engine conversation of the open chat, opened by the next offline send. */
    private var engineConversation: Conversation? = null

    fun conversationsFlow(): Flow<List<ConversationEntity>> = db.conversationDao().newestFirst()

    fun resetActiveConversation() {
        engineConversation?.close()
        engineConversation = null
    }

    suspend fun loadMessages(id: Long): List<ChatMsg> =
        db.messageDao().messagesOf(id).map { ChatMsg(Role.valueOf(it.role), it.text) }

    suspend fun deleteConversation(id: Long) = db.conversationDao().delete(id)

    suspend fun sendMessage(
        text: String,
        subject: String,
        isOnline: Boolean,
        activeConversationId: Long?,
        onConversationCreated: (Long) -> Unit,
        onToken: (String) -> Unit,
        onError: (failedText: String, conversationWasDeleted: Boolean, wasOnline: Boolean) -> Unit,
    ) {
        val conversations = db.conversationDao()
        val messageDao = db.messageDao()
        // With no open chat a conversation is created first, titled by the first 40 characters: a
        // 100-character message gives a 40-character title, and the caller learns the new id
        // before anything else is stored.
        val conversationId = activeConversationId
            ?: conversations.insert(ConversationEntity(title = text.take(40), subject = subject, updatedAt = System.currentTimeMillis()))
                .also(onConversationCreated)
        // The open chat may have been deleted meanwhile; the send then stops here with nothing
        // stored.
        if (conversations.get(conversationId) == null) return onError(text, true, isOnline)
        conversations.touch(conversationId, System.currentTimeMillis())
        val history = loadMessages(conversationId)
        val userId = messageDao.insert(MessageEntity(conversationId = conversationId, role = Role.USER.name, text = text))
        // The reply row is inserted empty so it exists during streaming and sits right after the
        // user turn in id order.
        val aiId = messageDao.insert(MessageEntity(conversationId = conversationId, role = Role.AI.name, text = ""))

        val deltas: Flow<String> = if (isOnline) {
            // The engine conversation lacks this turn, so the next offline send reopens it.
            resetActiveConversation()
            flow { onlineChatClient.streamReply(subject, history + ChatMsg(Role.USER, text)).collect(DeltaPassThroughCollector(this)) }
        } else {
            flow { engineConversationFor(subject, history).sendMessageAsync(text).collect(MessageToStringCollector(this)) }
        }
        // Both are read after sendMessageDeltas returns or throws to decide what to keep, so the
        // call is expected to set them.
        val errored = Ref.BooleanRef()
        val fullResponse = Ref.ObjectRef<String>().apply { element = "" }
        try {
            sendMessageDeltas(this, deltas, errored, fullResponse, onToken, aiId)
        } catch (e: CancellationException) {
            // Stopped: the partial reply stays stored, an empty one goes.
            withContext(NonCancellable) {
                // NonCancellable lets these suspending writes run although the coroutine is
                // already cancelled.
                if (fullResponse.element.isEmpty()) messageDao.delete(listOf(aiId))
                else messageDao.updateMessageText(aiId, fullResponse.element)
            }
            throw e
        }
        // A failed or empty reply removes both rows of the turn, and onError is told whether the
        // conversation vanished while the reply ran.
        if (errored.element || fullResponse.element.isEmpty()) {
            messageDao.delete(listOf(userId, aiId))
            onError(text, conversations.get(conversationId) == null, isOnline)
        } else {
            messageDao.updateMessageText(aiId, fullResponse.element)
        }
    }

    /**
     * A cached conversation is reused as is, so subject and history only take effect when a new
     * one is created, on the first offline send after a reset.
     */
    private suspend fun engineConversationFor(subject: String, history: List<ChatMsg>): Conversation =
        engineConversation ?: engineHolder.createConversation(
            ConversationConfig(
                Contents.of("You are Irachat, a helpful assistant. Subject: $subject"),
                history.map { if (it.role == Role.USER) Message.user(it.text) else Message.model(it.text) },
            )
        ).also { engineConversation = it }

    fun close() {
        resetActiveConversation()
        db.close()
    }
}
