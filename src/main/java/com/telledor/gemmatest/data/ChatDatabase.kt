/*
 * Defines the Room schema for chats: conversation rows, message rows that each belong to one
 * conversation, and the queries over both, reached through the two DAOs of ChatDatabase.
 */
package com.telledor.gemmatest.data

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow

/**
 * A chat's summary row; updatedAt orders the history list and is refreshed by touch on each send.
 */
@Entity(tableName = "conversations")
data class ConversationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val subject: String,
    val updatedAt: Long,
)

/** One turn of a conversation; turns are ordered by id. Deleting the conversation deletes them. */
@Entity(
    tableName = "messages",
    foreignKeys = [ForeignKey(
        entity = ConversationEntity::class,
        parentColumns = ["id"],
        childColumns = ["conversationId"],
        onDelete = ForeignKey.CASCADE,
    )],
    indices = [Index("conversationId")],
)
data class MessageEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val conversationId: Long,
    val role: String,
    val text: String,
)

@Dao
interface ConversationDao {
    /**
     * Room re-emits this list whenever the conversations table changes; rows with equal updatedAt
     * fall back to id, so the later-inserted one comes first.
     */
    @Query("SELECT * FROM conversations ORDER BY updatedAt DESC, id DESC")
    fun newestFirst(): Flow<List<ConversationEntity>>

    /**
     * Returns null when the id has no row, for instance after the conversation was deleted.
     */
    @Query("SELECT * FROM conversations WHERE id = :id")
    suspend fun get(id: Long): ConversationEntity?

    @Insert
    suspend fun insert(conversation: ConversationEntity): Long

    @Query("UPDATE conversations SET updatedAt = :updatedAt WHERE id = :id")
    suspend fun touch(id: Long, updatedAt: Long)

    @Query("DELETE FROM conversations WHERE id = :id")
    suspend fun delete(id: Long)
}

@Dao
interface MessageDao {
    @Query("SELECT * FROM messages WHERE conversationId = :conversationId ORDER BY id")
    suspend fun messagesOf(conversationId: Long): List<MessageEntity>

    @Insert
    suspend fun insert(message: MessageEntity): Long

    @Query("UPDATE messages SET text = :text WHERE id = :id")
    suspend fun updateMessageText(id: Long, text: String)

    /**
     * Deletes every listed id in one statement; ids with no row are simply not matched.
     */
    @Query("DELETE FROM messages WHERE id IN (:ids)")
    suspend fun delete(ids: List<Long>)
}

@Database(entities = [ConversationEntity::class, MessageEntity::class], version = 1, exportSchema = false)
abstract class ChatDatabase : RoomDatabase() {
    abstract fun conversationDao(): ConversationDao
    abstract fun messageDao(): MessageDao
}
