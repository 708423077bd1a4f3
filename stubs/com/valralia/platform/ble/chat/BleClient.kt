// Stand-in for the Bluetooth LE chat client, a radio device that can't be had here: "scanning" tries
// the BleServer stand-in's loopback TCP port until it answers; see BleServer for the wire format.
package com.valralia.platform.ble.chat

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import kotlin.concurrent.thread

interface BleClientListener {
    fun onScanFound(deviceName: String)
    fun onConnected()
    fun onDisconnected()
    fun onMessageReceived(senderName: String, message: String)
    fun onError(error: String)
}

class BleClient(private val port: Int) {
    private var name = ""
    private var listener: BleClientListener? = null
    @Volatile private var scanning = false
    @Volatile private var output: DataOutputStream? = null

    fun setListener(name: String, listener: BleClientListener) {
        this.name = name
        this.listener = listener
    }

    fun startScan() {
        if (scanning || output != null) return
        scanning = true
        thread(isDaemon = true) {
            while (scanning) {
                val socket = try {
                    Socket(InetAddress.getLoopbackAddress(), port)
                } catch (e: IOException) {
                    Thread.sleep(500)
                    continue
                }
                scanning = false
                connect(socket)
            }
        }
    }

    private fun connect(socket: Socket) = socket.use {
        val input = DataInputStream(socket.getInputStream())
        val out = DataOutputStream(socket.getOutputStream())
        try {
            out.writeUTF(name)
            val serverName = input.readUTF()
            listener?.onScanFound(serverName)
            output = out
            listener?.onConnected()
            while (true) listener?.onMessageReceived(serverName, input.readUTF())
        } catch (e: IOException) {
            output = null
            listener?.onDisconnected()
        }
    }

    fun stopScan() {
        scanning = false
    }

    fun sendMessage(message: String) {
        val out = output
        try {
            if (out == null) throw IOException("Not connected to a server")
            synchronized(out) { out.writeUTF(message) }
        } catch (e: IOException) {
            listener?.onError(e.message ?: e.toString())
        }
    }
}
