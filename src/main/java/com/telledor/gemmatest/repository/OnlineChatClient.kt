package com.telledor.gemmatest.repository

import com.telledor.gemmatest.model.ChatMsg
import com.telledor.gemmatest.model.Role
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONArray
import org.json.JSONObject

/** Address of the online chat service; with none set, every online send fails. */
const val ONLINE_URL_PROPERTY = "gemmatest.online.url"

/** Client of the online chat service, which streams a reply as UTF-8 text. */
class OnlineChatClient {
    /**
     * POSTs the subject and the conversation so far (newest last) and emits each piece of the
     * reply as it is read. An unset address or an answer other than 200 fails the flow.
     */
    fun streamReply(subject: String, messages: List<ChatMsg>): Flow<String> = flow {
        val address = System.getProperty(ONLINE_URL_PROPERTY) ?: throw IOException("No online service address is set")
        val turns = JSONArray()
        messages.forEach { turns.put(JSONObject().put("role", if (it.role == Role.USER) "user" else "model").put("text", it.text)) }
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use {
                it.write(JSONObject().put("subject", subject).put("messages", turns).toString().toByteArray())
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("The online service answered ${connection.responseCode}")
            }
            connection.inputStream.reader(Charsets.UTF_8).use { reader ->
                val buffer = CharArray(1024)
                while (true) {
                    val read = reader.read(buffer)
                    if (read < 0) break
                    emit(String(buffer, 0, read))
                }
            }
        } finally {
            connection.disconnect()
        }
    }.flowOn(Dispatchers.IO)
}
