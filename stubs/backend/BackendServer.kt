// Stand-in for the app's backend server, which cannot be had: a small HTTP server on this machine.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** A refused call: answered with [status] and the message, without "data" (so every answer type reads it). */
class Refusal(val status: Int, message: String) : Exception(message)

/** The JSON body of a call; numbers may come as numbers or as strings. */
class Params(private val o: JsonObject) {
    fun str(key: String): String? = o.get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun long(key: String): Long = str(key)?.toDoubleOrNull()?.toLong() ?: throw Refusal(400, "参数错误: $key")
    fun int(key: String): Int = long(key).toInt()
}

/**
 * Every endpoint of app.net.ApiService is a POST with a JSON map and the session token in the "token" header;
 * the answer is {"status", "message", "data"}. GET h5/withdrawRule and h5/incomeExplain are small HTML pages,
 * GET img/... a placeholder image.
 */
class BackendServer private constructor(private val server: HttpServer, private val executor: ExecutorService) {
    val url: String = "http://localhost:${server.address.port}/"
    private val store = Store(url)
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            if (ex.requestMethod == "GET") {
                if (path.startsWith("img/")) return send(ex, 200, "image/png", image(path))
                val page = store.page(path)
                send(ex, if (page == null) 404 else 200, "text/html; charset=utf-8", (page ?: "<html><body>404</body></html>").toByteArray())
                return
            }
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val answer = JsonObject()
            try {
                val params = try {
                    Params(if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject)
                } catch (e: RuntimeException) {
                    throw Refusal(400, "请求格式错误")
                }
                val data = synchronized(store) { store.call(path, ex.requestHeaders.getFirst("token"), params) }
                answer.addProperty("status", 200)
                answer.addProperty("message", "ok")
                answer.add("data", gson.toJsonTree(data))
            } catch (r: Refusal) {
                answer.addProperty("status", r.status)
                answer.addProperty("message", r.message)
            } catch (e: Exception) {
                answer.addProperty("status", 500)
                answer.addProperty("message", "服务器错误: $e")
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
        } finally {
            ex.close()
        }
    }

    /** The placeholder behind every image address the store hands out: one solid colour, which follows the name. */
    private fun image(name: String): ByteArray {
        val img = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 16) for (y in 0 until 16) img.setRGB(x, y, name.hashCode() and 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        fun start(port: Int = 0): BackendServer {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val executor = Executors.newCachedThreadPool()
            server.executor = executor
            val backend = BackendServer(server, executor)
            server.createContext("/") { backend.handle(it) }
            server.start()
            return backend
        }
    }
}
