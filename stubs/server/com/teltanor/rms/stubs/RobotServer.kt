// Stand-in for the robot management server, which no machine here can reach: a plain server on
// 127.0.0.1 (MockWebServer, a served package, does the HTTP and WebSocket work). It answers each
// path the app uses from the data files in stubs/data, records every request and WebSocket message,
// keeps the state the app's commands change (alarm light, stationing) and answers a robot
// subscribe with that robot's robotPosition message.
package com.teltanor.rms.stubs

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class RobotServer(private val dataDir: File = File("stubs/data")) : Dispatcher() {
    /** One HTTP request as the server got it; query is null when the URL has none. */
    data class Call(val method: String, val path: String, val query: String?, val body: String)

    private val server = MockWebServer()
    val calls = CopyOnWriteArrayList<Call>()
    val socketMessages = CopyOnWriteArrayList<String>()
    private val sockets = CopyOnWriteArrayList<WebSocket>()
    private val alarmLights = ConcurrentHashMap<String, String>()
    private val stationed = ConcurrentHashMap.newKeySet<String>()

    fun start(): RobotServer {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun stop() {
        sockets.forEach { it.close(1001, "server stopped") }
        server.shutdown()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.port}"

    /** The login of stubs/data/login.json, its api_url and ws_url pointing at this server. */
    fun login(): JSONObject = data("login.json").apply {
        put("api_url", baseUrl)
        put("ws_url", "ws://127.0.0.1:${server.port}/websocket?request=")
    }

    /** The bodies of the /InterfaceServer requests with this event. */
    fun commands(event: String): List<JSONObject> = calls.filter { it.path == "/InterfaceServer" }
        .map { JSON.parseObject(it.body) }.filter { it.getString("event") == event }

    /** The WebSocket messages from the app with this event. */
    fun socketEvents(event: String): List<JSONObject> =
        socketMessages.map { JSON.parseObject(it) }.filter { it.getString("event") == event }

    /** Sends a message to the app over each open WebSocket, as the server pushes its own. */
    fun sendToApp(message: String) = sockets.forEach { it.send(message) }

    /** Breaks each open WebSocket, as a lost network does. */
    fun dropSockets() = sockets.forEach { (it as RealWebSocket).failWebSocket(IOException("connection lost"), null) }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val body = request.body.readUtf8()
        calls.add(Call(request.method!!, url.encodedPath, url.query, body))
        if (url.encodedPath == "/websocket") return MockResponse().withWebSocketUpgrade(socketListener)
        val tokenValid = request.getHeader("token") == data("login.json").getString("token")
        if (url.encodedPath == "/InterfaceServer") {
            return if (tokenValid) command(JSON.parseObject(body))
            else res(null, 400, "token失效，请重新登录")
        }
        if (!tokenValid) return resX(null, 400, "token失效，请重新登录")
        return when (url.encodedPath) {
            "/authority/deviceGroup/list" -> resX(data("areas.json"))
            "/authority/deviceGroup/devices" -> resX(JSONObject().fluentPut("list",
                data("devices.json").getJSONArray(url.queryParameter("groupId")) ?: JSONArray()))
            "/robot/common/getParamByRobot" -> data("robots.json").getJSONObject(url.queryParameter("robotId"))
                ?.let { resX(it) } ?: resX(null, 1, "机器人不存在")
            "/robot/avstream/playWords", "/robot/avstream/cancelPlayWords",
            "/robot/avstream/uploadCapture" -> resX(null)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun command(body: JSONObject): MockResponse {
        val param = body.getJSONObject("param")
        val robotId = param.getString("robotId")
        return when (body.getString("event")) {
            "reqRobotStatus" -> res(data("status.json").apply {
                put("robotId", robotId)
                alarmLights[robotId]?.let { put("strobelightSwitch", it) }
            })
            "getInterest" -> res(data("interests.json").getJSONArray(param.getString("mapId")) ?: JSONArray())
            "robotparam" -> {
                alarmLights[robotId] =
                    param.getJSONObject("param").getJSONObject("robotParam").getString("strobelightSwitch")
                res(null)
            }
            "emergencyButton" -> {
                if (param.getString("button") == "press") stationed.add(robotId) else stationed.remove(robotId)
                sendToApp(positionMessage(robotId))
                res(null)
            }
            // singlePointNav, lifterControl, addPatrolex, reqVideoStream: taken on by the robot
            else -> res(null)
        }
    }

    private fun positionMessage(robotId: String): String {
        val robot = data("devices.json").values.flatMap { it as JSONArray }.map { it as JSONObject }
            .firstOrNull { it.getString("robotId") == robotId }
        val position = data("position.json").apply {
            put("robotName", robot?.getString("robotName") ?: "")
            put("mapId", robot?.getIntValue("mapId") ?: 0)
            put("status", if (robotId in stationed) 6 else 1)
        }
        return JSONObject().fluentPut("event", "robotPosition").fluentPut("robotId", robotId)
            .fluentPut("param", position).toJSONString()
    }

    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            socketMessages.add(text)
            val message = JSON.parseObject(text)
            if (message.getString("event") == "subscribe") {
                webSocket.send(positionMessage(message.getJSONObject("param").getString("robotId")))
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(code, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }

    private fun data(name: String): JSONObject = JSON.parseObject(File(dataDir, name).readText())

    private fun json(body: Any): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(JSON.toJSONString(body))

    private fun res(param: Any?, statusCode: Int = 200, statusInfo: String = "success") =
        json(JSONObject().fluentPut("statusCode", statusCode).fluentPut("statusInfo", statusInfo)
            .fluentPut("param", param))

    private fun resX(data: Any?, code: Int = 0, message: String = "success") =
        json(JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("data", data))
}
