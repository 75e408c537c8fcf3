/*
 * Pings the socket with a socketHeart JSON message every ten seconds, logging each send result,
 * until model.socketIsActive is false.
 */
package com.teltanor.rms.viewmodels

import android.util.Log
import kotlinx.coroutines.delay
import okhttp3.WebSocket

class SocketHeartbeat(private val model: RobotSelectedViewModel, private val socket: WebSocket) {

    suspend fun run() {
        val ping = "{\"event\":\"socketHeart\"}"
        for (i in 0 until Int.MAX_VALUE) {
            // Polled once per loop pass, so stopping can lag by up to ten seconds.
            if(!model.socketIsActive){
                break
            }

            val result = socket.send(ping)
            Log.e("webSocket", "发送心跳包结果 = $result")

            delay(10000)
        }
    }
}
