/*
 * Stand-in for the model's download host and the online chat service: one JDK HttpServer on
 * 127.0.0.1 (port 0). GET /model serves a model file made here; POST /chat answers the online chat
 * protocol with a reply made from the posted messages, streamed in pieces. start() points the
 * app's two address settings at it.
 */
package com.telledor.gemmatest.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

class StandInServer(private val modelSize: Int = 300_000) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Announces the whole model file but sends only half of it. */
    @Volatile
    var cutModelShort = false

    /** Answers the chat route with 503. */
    @Volatile
    var failChat = false

    init {
        server.createContext("/model") { exchange -> exchange.use { serveModel(it) } }
        server.createContext("/chat") { exchange -> exchange.use { serveChat(it) } }
    }

    fun start(): StandInServer {
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        System.setProperty("gemmatest.model.url", "$base/model")
        System.setProperty("gemmatest.online.url", "$base/chat")
        return this
    }

    fun stop() = server.stop(0)

    private fun serveModel(exchange: HttpExchange) {
        val bytes = ByteArray(modelSize) { (it * 31 % 251).toByte() }
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        // In pieces, so that the download's progress shows.
        val end = if (cutModelShort) bytes.size / 2 else bytes.size
        for (offset in 0 until end step 30_000) {
            exchange.responseBody.write(bytes, offset, minOf(30_000, end - offset))
            exchange.responseBody.flush()
            Thread.sleep(20)
        }
    }

    private fun serveChat(exchange: HttpExchange) {
        val request = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        if (failChat) {
            exchange.sendResponseHeaders(503, -1)
            return
        }
        val messages = request.getJSONArray("messages")
        val last = messages.getJSONObject(messages.length() - 1).getString("text")
        val reply = "Online reply on ${request.getString("subject")} (${messages.length()} turns) to:\n\n$last"
        exchange.sendResponseHeaders(200, 0)
        reply.chunked(8).forEach { piece ->
            exchange.responseBody.write(piece.toByteArray())
            exchange.responseBody.flush()
            Thread.sleep(20)
        }
    }
}
