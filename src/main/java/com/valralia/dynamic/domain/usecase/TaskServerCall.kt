/*
 * Sends a prepared request to the task server and returns the body text.
 */
package com.valralia.dynamic.domain.usecase

import java.io.IOException
import java.net.ConnectException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * One client shared by every call.
 */
private val httpClient = HttpClient.newHttpClient()

/**
 * Sends [request] to the task server and returns the answer's body; an error status throws.
 */
internal fun taskServerCall(request: HttpRequest.Builder, path: String, serverUrl: String): String {
    val response = try {
        httpClient.send(request.uri(URI.create(serverUrl.trimEnd('/') + path)).build(), HttpResponse.BodyHandlers.ofString())
    } catch (e: ConnectException) {
        // Only ConnectException is rewrapped with the server URL; other IOExceptions pass through
        // unchanged.
        throw IOException("Cannot reach the task server at $serverUrl", e)
    }
    if (response.statusCode() !in 200..299) {
        throw IOException("Task server answered ${response.statusCode()} for $path: ${response.body()}")
    }
    return response.body()
}
