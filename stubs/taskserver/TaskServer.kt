// Stand-in for the task server that the use cases talk to, a backend that can't be had here.
// POST /tasks keeps the posted task, prints it and answers {"id": "<the id it gave>"};
// GET /cache/<KEY> answers the content of the file <KEY> in [cacheDir], or 404 when there is none.
package taskserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class TaskServer(port: Int, cacheDir: File) {
    val tasks = CopyOnWriteArrayList<String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/tasks") { exchange ->
            val task = exchange.requestBody.readBytes().decodeToString()
            val id = UUID.randomUUID().toString()
            tasks += task
            println("task $id: $task")
            exchange.answer(200, """{"id":"$id"}""")
        }
        createContext("/cache/") { exchange ->
            val file = File(cacheDir, exchange.requestURI.path.removePrefix("/cache/"))
            if (file.isFile) exchange.answer(200, file.readText()) else exchange.answer(404, "no cache file ${file.name}")
        }
        start()
    }

    fun stop() = server.stop(0)

    private fun HttpExchange.answer(status: Int, body: String) {
        val bytes = body.toByteArray()
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}

fun main() {
    val port = System.getenv("TASK_SERVER_PORT")?.toInt() ?: 8085
    val cacheDir = File(System.getenv("TASK_SERVER_CACHE_DIR") ?: "cache")
    TaskServer(port, cacheDir)
    println("Task server on http://localhost:$port, cache files from ${cacheDir.absolutePath}")
}
