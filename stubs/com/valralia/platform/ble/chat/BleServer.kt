// Stand-in for the Bluetooth LE chat server, a radio device that can't be had here. It carries the
// same messages between two running copies of the program over a loopback TCP socket on [port]:
// a client first sends its device name and gets this server's name back, then each message travels
// as one length-prefixed UTF string, so it arrives whole and in order.
package com.valralia.platform.ble.chat

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface BLEServerListener {
    fun onServerStarted()
    fun onClientConnected(deviceName: String)
    fun onClientDisconnected(deviceName: String)
    fun onMessageReceived(senderName: String, message: String)
    fun onServerError(error: String)
}

class BleServer(private val port: Int) {
    private var name = ""
    private var listener: BLEServerListener? = null
    private var serverSocket: ServerSocket? = null
    private val clients = CopyOnWriteArrayList<Socket>()
    private val started = MutableStateFlow(false)

    val connectedCount: Int get() = clients.size

    fun setListener(name: String, listener: BLEServerListener) {
        this.name = name
        this.listener = listener
    }

    /** True while the server is started. */
    fun isConnected(): StateFlow<Boolean> = started

    @Synchronized
    fun start() {
        if (serverSocket != null) return
        val socket = try {
            ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        } catch (e: IOException) {
            listener?.onServerError(e.message ?: e.toString())
            return
        }
        serverSocket = socket
        started.value = true
        listener?.onServerStarted()
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { serve(client) }
            }
        }
    }

    private fun serve(client: Socket): Unit = client.use {
        val input = DataInputStream(client.getInputStream())
        val deviceName = try {
            input.readUTF().also { DataOutputStream(client.getOutputStream()).writeUTF(name) }
        } catch (e: IOException) {
            return@use
        }
        clients += client
        listener?.onClientConnected(deviceName)
        try {
            while (true) listener?.onMessageReceived(deviceName, input.readUTF())
        } catch (e: IOException) {
            clients -= client
            listener?.onClientDisconnected(deviceName)
        }
    }

    @Synchronized
    fun stop() {
        serverSocket?.close()
        serverSocket = null
        clients.forEach { it.close() }
        started.value = false
    }
}
