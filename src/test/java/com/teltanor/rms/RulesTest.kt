/*
 * These tests need no running app: Robolectric supplies the Android pieces for toasts and the
 * application context. They check the Moshi adapters of the wire types for their defaults and
 * their required keys, and the host and token interceptors, which run inside a local OkHttp chain.
 * They also check the permission check, which works on the login's menu names. The last test
 * drives the WebRTC client singleton through its signalling handler, and its hang-up count and
 * peer connection show which messages take effect.
 */
package com.teltanor.rms

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.teltanor.rms.dto.Req
import com.teltanor.rms.dto.request.RobotId
import com.teltanor.rms.dto.response.InterestPoint
import com.teltanor.rms.dto.response.LoginInfo
import com.teltanor.rms.dto.response.Menu
import com.teltanor.rms.dto.response.Robot
import com.teltanor.rms.dto.response.RobotStatus
import com.teltanor.rms.network.interceptor.HostChangeInterceptor
import com.teltanor.rms.network.interceptor.TokenInterceptor
import com.teltanor.rms.viewmodels.RobotSelectedViewModel
import com.teltanor.rms.webrtc.previous.WebRtcClient2
import com.teltanor.rms.webrtc.previous.impl.EmptySignalSenderImpl
import com.teltanor.rms.webrtc.previous.impl.SignalingHandlerImpl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The rules the jobs rest on: the wire formats, the interceptors, permissions, signalling. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val moshi = Moshi.Builder().build()

    /**
     * The menu names become the login's menu items, with their index as id, and the permission
     * check reads only those names.
     */
    private fun login(token: String = "t-1", menus: List<String> = listOf("远程通话管理")) = LoginInfo(
        menuItems = menus.mapIndexed { i, name -> Menu("$i", name) }.toMutableList(), roleId = 1,
        roleName = "r", token = token, userId = 7, userName = "u"
    )

    @Test
    fun adaptersFillDefaultsAndRefuseMissingRequiredKeys() {
        // Req is generic, so its adapter is built for the parameterized type Req<RobotId>.
        val req = moshi.adapter<Req<RobotId>>(Types.newParameterizedType(Req::class.java, RobotId::class.java))
        val read = req.fromJson("""{"param":{"robotId":"R1"},"event":"reqRobotStatus"}""")!!
        // The missing token and protocol version take their defaults, "" and "1.0.3", and writing
        // the object back emits them in field order.
        assertEquals(Req(RobotId("R1"), "reqRobotStatus", "", "1.0.3"), read)
        assertEquals("""{"param":{"robotId":"R1"},"event":"reqRobotStatus","token":"","protocolVersion":"1.0.3"}""",
            req.toJson(read))
        // All fields but the id come from defaults, so a point with only an id still reads.
        assertEquals(InterestPoint(5, 0, 0, "", "空"), moshi.adapter(InterestPoint::class.java).fromJson("""{"interestPointId":5}"""))
        assertEquals(0, moshi.adapter(Robot::class.java).fromJson("""{"robotId":"R1","robotName":"n"}""")!!.mapId)
        val info = moshi.adapter(LoginInfo::class.java)
        val parsed = info.fromJson("""{"menuItems":[],"roleId":1,"roleName":"r","token":"t","userId":2,"userName":"u"}""")!!
        // companyId and autoLogin fall back to 1 and false when absent.
        assertEquals(1, parsed.companyId)
        assertFalse(parsed.autoLogin)
        // token has no default, so JSON without it throws instead of giving a partial login.
        assertThrows(JsonDataException::class.java) {
            info.fromJson("""{"menuItems":[],"roleId":1,"roleName":"r","userId":2,"userName":"u"}""")
        }
    }

    @Test
    fun robotStatusReadsNumbersAsTextAndNeedsEveryField() {
        val adapter = moshi.adapter(RobotStatus::class.java)
        val json = java.io.File("stubs/data/status.json").readText()
        // Here temperature is a JSON number, but the adapter still reads it into the string
        // "21.5".
        val status = adapter.fromJson(json.replace("\"temperature\": \"21.5\"", "\"temperature\": 21.5"))!!
        assertEquals("21.5", status.temperature)
        // A status written and read back gives an equal object.
        assertEquals(status, adapter.fromJson(adapter.toJson(status)))
        // Renaming the noise key leaves a required field missing, so the read throws.
        assertThrows(JsonDataException::class.java) { adapter.fromJson(json.replace("\"noise\"", "\"loudness\"")) }
    }

    /**
     * The first interceptor is the one under test, and the second records the request it passes on
     * and answers 200 with an empty body, so no network is used.
     */
    private fun send(interceptor: Interceptor, url: String): Request {
        var seen: Request? = null
        val client = OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor { chain ->
            seen = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }.build()
        client.newCall(Request.Builder().url(url).build()).execute().close()
        return seen!!
    }

    @Test
    fun hostChangeTakesSchemeHostAndPortAndFallsBackOnABadOne() {
        val interceptor = HostChangeInterceptor()
        // Before changeHost the URL passes through unchanged.
        assertEquals("https://cloud.example/robot?x=1", send(interceptor, "https://cloud.example/robot?x=1").url.toString())
        interceptor.changeHost("http://rms.test:8080")
        // Only the scheme, host and port are replaced, while the path and query stay.
        assertEquals("http://rms.test:8080/robot?x=1", send(interceptor, "https://cloud.example/robot?x=1").url.toString())
        interceptor.changeHost("https://rms.test")
        // When the new host has no port, the old port 81 is dropped and the scheme's default port
        // is used.
        assertEquals("https://rms.test/a", send(interceptor, "http://cloud.example:81/a").url.toString())
        interceptor.changeHost("http://rms.test")
        assertEquals("http://rms.test/a", send(interceptor, "https://cloud.example/a").url.toString())
        interceptor.changeHost("http://rms.test:port")
        // The port "port" cannot be parsed, so the request keeps its original URL.
        assertEquals("https://cloud.example/a", send(interceptor, "https://cloud.example/a").url.toString())
    }

    @Test
    fun tokenHeaderGoesOnlyWithALogin() {
        App.loginInfo = null
        // With no login no token header is added; with one, the login's token is sent.
        assertNull(send(TokenInterceptor(), "https://cloud.example/a").header("token"))
        App.loginInfo = login("t-9")
        assertEquals("t-9", send(TokenInterceptor(), "https://cloud.example/a").header("token"))
    }

    @Test
    fun permissionMatchesMenuNamesBySubstring() {
        val model = RobotSelectedViewModel()
        App.loginInfo = null
        // With no login every check fails.
        assertFalse(model.checkPermission("远程通话"))
        App.loginInfo = login()
        // "远程通话" is a substring of the menu name "远程通话管理", so it passes, while a name found in no
        // menu fails.
        assertTrue(model.checkPermission("远程通话"))
        assertFalse(model.checkPermission("拍照"))
    }

    @Test
    fun signallingHandlerTakesOnlyThePeerMessagesOfACall() {
        val client = WebRtcClient2.getInstance()
        // The client is a singleton shared across tests, so it is disconnected first to start from
        // no call.
        client.disconnect(false)
        val handler = SignalingHandlerImpl()
        client.setSignalingHandler(handler)
        client.setSignalingSender(EmptySignalSenderImpl())
        client.setRemoteId("R001")
        var hangups = 0
        // The listener counts hang-ups, which tells when a message has ended the call.
        client.setConnectStateListener { hangups++ }
        var remoteStreams = 0
        client.setPeerConnectionEvents(object : com.teltanor.rms.webrtc.previous.EmptyPeerConnectionEvents() {
            override fun onAddRemoteStream(remoteStream: org.webrtc.MediaStream) {
                remoteStreams++
            }
        })
        // With no call running, a stop is ignored.
        handler.onWebrtcRespEvent("""{"event":"stop","localId":"R001"}""")
        assertEquals(0, hangups)

        val param = WebRtcClient2.CallParam()
        param.context = RuntimeEnvironment.getApplication()
        param.isCaller = true
        // A call is started as the caller, so the handler now takes messages from the remote id
        // R001.
        client.startPeerClient(param)
        // A stop from another peer and an answer without SDP both leave the call running.
        handler.onWebrtcRespEvent("""{"event":"stop","localId":"R002"}""")
        handler.onWebrtcRespEvent("""{"event":"answer","localId":"R001"}""")
        assertEquals(0, hangups)
        // A full answer adds the remote stream exactly once.
        handler.onWebrtcRespEvent("""{"event":"answer","localId":"R001","data":{"sdp":{"type":"answer","sdp":"m=audio 9"}}}""")
        assertEquals(1, remoteStreams)
        // An error ends the call, clears the peer connection and shows its message as a toast once
        // the main looper runs.
        handler.onWebrtcRespEvent("""{"event":"error","localId":"R001","param":{"message":"对方忙"}}""")
        assertEquals(1, hangups)
        assertNull(client.peerConnectionClient)
        ShadowLooper.idleMainLooper()
        assertEquals("对方忙", ShadowToast.getTextOfLatestToast())

        // A new call can start after the error, and a network error ends it again.
        client.startPeerClient(param)
        assertNotNull(client.peerConnectionClient)
        handler.onWebrtcRespEvent("""{"event":"networkError","localId":"R001"}""")
        assertEquals(2, hangups)
    }
}
