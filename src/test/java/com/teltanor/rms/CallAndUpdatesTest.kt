/*
 * The voice call, socket, logout, mini program and full screen tests all start the app logged in
 * through the harness. They then act through UI clicks, sdk events or server messages, and check
 * what went out on the socket, what the sdk was sent and which pages it opened. The call tests
 * need the audio and phone permissions granted before the call starts. They answer the app's offer
 * with a canned WebRTC answer from R001, which is what moves the call into the talking state.
 */
package com.teltanor.rms

import android.Manifest
import android.webkit.WebView
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.Lifecycle
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.teltanor.rms.ui.FullscreenActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** GUIDE jobs 16 and 18-20: voice call, live updates, mini program events, full screen. */
class CallAndUpdatesTest : AppHarness() {
    /**
     * The canned answer comes from R001 and carries audio-only SDP, so the call it completes has
     * no video.
     */
    private val answer = """{"orderType":"webrtc","event":"answer","localId":"R001","data":{"sdp":""" +
        """{"type":"answer","sdp":"v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\n"}}}"""

    /**
     * Without these permissions the call never starts, so each call test grants them before asking
     * for one.
     */
    private fun grantCallPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * The first element of each event sent to the mini program is its name.
     */
    private fun sentToMiniProgram(): List<String> = sdk.sentEvents.map { it[0] }

    @Test
    fun voiceCallOffersConnectsOnTheAnswerAndHangsUp() {
        startLoggedIn()
        grantCallPermissions()
        click("远程通话")
        // Before the peer answers, the app sends its init, an SDP offer and at least one ICE
        // candidate over the socket.
        waitFor { server.socketEvents("offer").isNotEmpty() && server.socketEvents("candidate").isNotEmpty() }
        val init = server.socketEvents("init").single()
        assertEquals("audio", init.getJSONObject("data").getString("call_type"))
        assertEquals("R001", init.getString("remoteId"))
        val offer = server.socketEvents("offer").single().getJSONObject("data").getJSONObject("sdp")
        assertEquals("offer", offer.getString("type"))
        // The offer is audio only: it has an audio section and no video section.
        assertTrue(offer.getString("sdp").contains("m=audio"))
        assertFalse(offer.getString("sdp").contains("m=video"))
        server.sendToApp(answer)
        // The answer has to switch the app into the talking state, report connSucc once on the
        // socket and also send it to the mini program.
        waitFor { vm.isRemoteTalking.value && server.socketEvents("connSucc").size == 1 }
        assertTrue("connSucc" in sentToMiniProgram())
        // Tapping during a call asks for confirmation, and only the confirm button hangs up.
        click("远程通话")
        click("确定")
        waitFor { !vm.isRemoteTalking.value && server.socketEvents("stop").size == 1 }
        assertEquals("stop", sentToMiniProgram().last())
    }

    @Test
    fun remoteCallEventStartsAndEndsTheCall() {
        startLoggedIn()
        grantCallPermissions()
        // In remoteCall, action 1 starts a call and action 0 ends it.
        sdk.sendEventToApp("remoteCall", JSONObject().fluentPut("action", 1))
        waitFor { server.socketEvents("offer").isNotEmpty() }
        server.sendToApp(answer)
        waitFor { vm.isRemoteTalking.value }
        sdk.sendEventToApp("remoteCall", JSONObject().fluentPut("action", 0))
        waitFor { !vm.isRemoteTalking.value && server.socketEvents("stop").size == 1 }
    }

    @Test
    fun socketConnectsBeatsAndFollowsTheRobot() {
        startLoggedIn()
        // The socket connect request travels as JSON in the request query parameter of the
        // /websocket call.
        val connect = JSON.parseObject(calls("/websocket").single().query!!.removePrefix("request="))
        assertEquals("connect", connect.getString("event"))
        assertEquals("f3a9c2e1-operator", connect.getString("token"))
        // The connect param carries the user id, company id and type from the login.
        assertEquals(JSON.parseObject("""{"userId":7,"companyId":1,"type":2}"""), connect.getJSONObject("param"))
        waitFor { server.socketEvents("socketHeart").isNotEmpty() }
        waitFor { vm.currentRobotPosition.value != null }
        assertEquals("巡检一号", vm.currentRobotPosition.value!!.robotName)
        val infos = calls("/robot/common/getParamByRobot").size
        // A video heartbeat for the current robot makes one more info request.
        server.sendToApp("""{"event":"VideoHeart","robotId":"R001"}""")
        waitFor { calls("/robot/common/getParamByRobot").size == infos + 1 }
    }

    @Test
    fun socketReconnectsTenSecondsAfterAFailure() {
        startLoggedIn()
        server.dropSockets()
        // the next heartbeat (10 s) finds the socket broken, and the app reconnects 10 s after that
        waitFor(30_000) { calls("/websocket").size == 2 }
        waitFor { App.webSocket != null }
    }

    @Test
    fun logoutClearsTheLoginAndBlanksTheStoredOne() {
        // auto_login set to true makes the login get stored, so the logout can be shown to blank
        // it.
        startLoggedIn(server.login().fluentPut("auto_login", true))
        sdk.sendEventToApp("logout", null)
        // The login page is opened twice: once at start and once after the logout.
        waitFor { sdk.openedPages.count { it == "/views/user/login" } == 2 }
        assertNull(vm.currentRobot.value)
        assertNull(App.loginInfo)
        val stored = runBlocking { App.appContext.dataStore.data.first()[stringPreferencesKey("loginInfo")] }
        // The stored login is overwritten with an empty string rather than removed, unlike a login
        // without auto login, which leaves the key absent.
        assertEquals("", stored)
    }

    @Test
    fun homeClosesTheMiniProgramAndKillAllFinishesTheApp() {
        startLoggedIn()
        assertTrue(sdk.isRunning)
        sdk.sendEventToApp("home", null)
        assertFalse(sdk.isRunning)
        // The activity is captured before killAll, so its finishing flag can be read afterwards.
        lateinit var activity: android.app.Activity
        scenario.onActivity { activity = it }
        sdk.sendEventToApp("killAll", null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fullScreenOpensThePlayerPageAndResumeLeavesIt() {
        startLoggedIn()
        compose.runOnIdle { vm.toFullScreen(true) }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow application.
        waitFor { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(FullscreenActivity::class.java.name, intent.component!!.className)
        // The full screen activity is built by hand from the recorded intent, and its content view
        // must be a WebView on the preview URL.
        val fullscreen = Robolectric.buildActivity(FullscreenActivity::class.java, intent).setup().get()
        val page = fullscreen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(Constants.PREVIEW_URL, shadowOf(page).lastLoadedUrl)
        // Going back through STARTED to RESUMED stands for coming back from full screen, and the
        // resume clears the full screen flag.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertFalse(vm.toFullScreen.value)
    }
}
