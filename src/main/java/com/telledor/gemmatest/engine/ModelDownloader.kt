package com.telledor.gemmatest.engine

import android.content.Context
import com.telledor.gemmatest.ui.SetupState
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/** Address of the model file; the system property [MODEL_URL_PROPERTY] overrides it. */
const val DEFAULT_MODEL_URL =
    "https://huggingface.co/litert-community/gemma-3n-E2B-it-litert-lm/resolve/main/gemma-3n-E2B-it-int4.litertlm"
const val MODEL_URL_PROPERTY = "gemmatest.model.url"

/** Fetches the on-device model into the app's files folder. */
class ModelDownloader(context: Context) {
    val modelFile = File(context.filesDir, "model.litertlm")
    private val partFile = File(context.filesDir, "model.litertlm.part")

    fun isModelPresent(): Boolean = modelFile.length() > 0

    /**
     * Checks space, downloads with progress and verifies, reporting each step through [onState].
     * Returns true once the model file is in place; false after reporting InsufficientSpace or
     * VerifyFailed. Network and file errors are thrown.
     */
    suspend fun download(onState: (SetupState) -> Unit): Boolean = withContext(Dispatchers.IO) {
        onState(SetupState.CheckingSpace)
        val connection = URL(System.getProperty(MODEL_URL_PROPERTY, DEFAULT_MODEL_URL)).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("The model server answered ${connection.responseCode}")
            }
            val total = connection.contentLengthLong
            if (total > modelFile.parentFile!!.usableSpace) {
                onState(SetupState.InsufficientSpace)
                return@withContext false
            }
            var downloaded = 0L
            onState(SetupState.Downloading(0, total))
            connection.inputStream.use { input ->
                partFile.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        ensureActive()
                        // A connection that drops mid-way ends the file short, which verification rejects.
                        val read = try { input.read(buffer) } catch (e: IOException) { -1 }
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        onState(SetupState.Downloading(downloaded, total))
                    }
                }
            }
            onState(SetupState.Verifying)
            if (downloaded != total || !partFile.renameTo(modelFile)) {
                partFile.delete()
                onState(SetupState.VerifyFailed)
                return@withContext false
            }
            true
        } finally {
            connection.disconnect()
        }
    }
}
