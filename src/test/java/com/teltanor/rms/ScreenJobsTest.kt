/*
 * Every test starts the app, either bare or logged in, and follows the first screen jobs: the
 * preview page and login, areas and robots, cameras, the preview controls, camera turning, photos
 * and the tab pages. It checks them through the scripts the preview WebView was given, the
 * server's calls and socket events, and the pages the sdk opened. Swipes and touches go through
 * Compose test input. The ExoPlayer view for the infrared stream is found by walking the
 * activity's view tree, so its media URI can be read as the robot changes.
 */
package com.teltanor.rms

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.stringPreferencesKey
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.android.exoplayer2.ui.PlayerView
import com.teltanor.rms.network.WebAppInterface
import com.teltanor.rms.webrtc.previous.WebRtcClient2
import com.teltanor.rms.webrtc.previous.impl.SignalingHandlerImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** GUIDE jobs 1-9: start, login, areas, robots, cameras, preview, camera turning, photo, pages. */
class ScreenJobsTest : AppHarness() {
    @Test
    fun startLoadsPlayerPageAndOpensLoginPage() {
        launch()
        // Without a stored login, the start opens the login page through the sdk.
        waitFor { "/views/user/login" in sdk.openedPages }
        val page = shadowOf(vm.previewWebView)
        assertEquals(Constants.PREVIEW_URL, page.lastLoadedUrl)
        // The page exposes the Android interface, which the page uses to call back into the app,
        // for example with a snapshot.
        assertTrue(page.getJavascriptInterface("Android") is WebAppInterface)
        assertTrue(WebRtcClient2.getInstance().signalingHandler is SignalingHandlerImpl)
        // Stationing stays disabled until a robot is loaded.
        compose.onNodeWithText("原地驻守").assertIsNotEnabled()
    }

    @Test
    fun loginWithAutoLoginIsStoredAndLogsInByItselfNextStart() {
        startLoggedIn(server.login().fluentPut("auto_login", true))
        val key = stringPreferencesKey("loginInfo")
        // Storing is asynchronous, so the test waits until the DataStore holds a login that is not
        // empty.
        waitFor { !runBlocking { App.appContext.dataStore.data.first()[key] }.isNullOrEmpty() }
        scenario.close()
        // Clearing the login in memory makes the next start depend on the stored one alone.
        App.loginInfo = null
        val listed = calls("/authority/deviceGroup/list").size
        launch()
        waitFor { vm.currentRobotStatus.value != null }
        assertTrue(calls("/authority/deviceGroup/list").size > listed)
        // After an automatic login no pages are opened, the login page included.
        assertEquals(emptyList<String>(), sdk.openedPages)
        compose.onNodeWithText("巡检一号").assertExists()
    }

    @Test
    fun loginWithoutAutoLoginIsNotStored() {
        startLoggedIn()
        val stored = runBlocking {
            App.appContext.dataStore.data.first()[stringPreferencesKey("loginInfo")]
        }
        // Without auto login the key is never written, so it reads as null, not "".
        assertEquals(null, stored)
    }

    @Test
    fun areaMenuSwitchesAreaAndItsFirstRobot() {
        startLoggedIn()
        // The first area, group 1, is loaded at login.
        assertEquals("groupId=1&deviceType=1", calls("/authority/deviceGroup/devices").single().query)
        click("东区变电站")
        click("西区仓库")
        // Switching to the second area selects its first robot, R003.
        waitFor { vm.currentRobot.value?.id == "R003" }
        assertEquals("groupId=2&deviceType=1", calls("/authority/deviceGroup/devices").last().query)
        compose.onNodeWithText("仓库巡检").assertExists()
    }

    @Test
    fun tokenErrorOpensLoginPage() {
        launch()
        waitFor { "/views/user/login" in sdk.openedPages }
        // An expired token makes the server answer with a message and no data, so the app opens
        // the login page again and fetches no devices.
        sdk.sendEventToApp("login", server.login().fluentPut("token", "expired"))
        waitFor { sdk.openedPages.size == 2 }
        assertEquals("/views/user/login", sdk.openedPages[1])
        assertTrue(toast()!!.contains("token"))
        assertTrue(calls("/authority/deviceGroup/devices").isEmpty())
    }

    @Test
    fun robotMenuAndRobotChangeEventSwitchRobot() {
        startLoggedIn()
        click("巡检一号")
        click("巡检二号")
        waitFor { vm.currentRobotStatus.value?.robotId == "R002" }
        assertEquals("robotId=R002", calls("/robot/common/getParamByRobot").last().query)
        // Switching robots unsubscribes the old robot from the socket and subscribes the new one.
        assertEquals("R001", server.socketEvents("unSubscribe").last().getJSONObject("param").getString("robotId"))
        waitFor { server.socketEvents("subscribe").any { it.getJSONObject("param").getString("robotId") == "R002" } }
        // the offline R002's first position message refreshes it once more, maybe after this switch
        val statuses = server.commands("reqRobotStatus").size
        sdk.sendEventToApp("robotChange", JSONObject().fluentPut("robotId", "R001"))
        waitFor { server.commands("reqRobotStatus").drop(statuses).any { it.getJSONObject("param").getString("robotId") == "R001" } }
        assertEquals("R002", server.socketEvents("unSubscribe").last().getJSONObject("param").getString("robotId"))
        assertEquals("R001", vm.currentRobot.value!!.id)
        compose.onNodeWithText("巡检一号").assertExists()
        // an expired token: both the info and the status request answer with a message and no data
        App.loginInfo = App.loginInfo!!.copy(token = "expired")
        val shown = ShadowToast.shownToastCount()
        sdk.sendEventToApp("robotChange", JSONObject().fluentPut("robotId", "R002"))
        // Both requests fail, so the test waits for two new toasts.
        waitFor { ShadowToast.shownToastCount() >= shown + 2 }
        assertEquals("token失效，请重新登录", toast())
    }

    @Test
    fun cameraSwitchPlaysThatCameraAndRefusesOneWithoutPicture() {
        startLoggedIn()
        click("后")
        waitFor { pageScript()!!.contains("back.flv") }
        // The script points the player at the back camera's stream on the server, together with a
        // second value the page needs.
        assertEquals("javascript:init('${server.baseUrl}/live/R001/back.flv',430.0)", pageScript())
        click("左")
        // The left camera has no live picture, so it is refused and the back camera stays
        // selected.
        assertEquals("左相机无实时画面", toast())
        assertEquals(1, vm.selectedIndex.value)
    }

    @Test
    fun previewMutesPausesResumesAndShowsInfrared() {
        startLoggedIn()
        assertEquals("javascript:init('${server.baseUrl}/live/R001/front.flv',430.0)", pageScript())
        // The first call sends cancelMute, so the preview starts muted, and the second call mutes
        // it again.
        compose.runOnIdle { vm.previewMute() }
        assertEquals("javascript:cancelMute()", pageScript())
        compose.runOnIdle { vm.previewMute() }
        assertEquals("javascript:mute()", pageScript())
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
        // Stopping the activity stops the video, and resuming it starts the current stream again
        // with init.
        assertEquals("javascript:stopVideo()", pageScript())
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        assertTrue(pageScript()!!.startsWith("javascript:init('${server.baseUrl}/live/R001/front.flv'"))
        compose.onNodeWithContentDescription("关闭").performClick()
        compose.onNodeWithContentDescription("关闭").assertDoesNotExist()
        // The infrared view is reopened by its button, the last clickable node whose content
        // description is empty.
        compose.onAllNodes(hasContentDescription("") and hasClickAction()).onLast().performClick()
        compose.onNodeWithContentDescription("关闭").assertExists()
        assertEquals("${server.baseUrl}/live/R001/infrared.ts", infraredUri())
        click("东区变电站")
        click("西区仓库")
        // After the area switch, the infrared player follows the new robot R003.
        waitFor { infraredUri() == "${server.baseUrl}/live/R003/infrared.ts" }
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.DESTROYED)
        // Destroying the activity releases the player, which the test sees in ExoPlayer's log.
        assertTrue(ShadowLog.getLogsForTag("ExoPlayerImpl").any { it.msg.startsWith("Release") })
    }

    /**
     * The search runs depth first from the decor view; the result is null if no PlayerView exists
     * or nothing is playing.
     */
    private fun infraredUri(): String? {
        var uri: String? = null
        scenario.onActivity { activity ->
            fun find(view: View): PlayerView? = view as? PlayerView ?: (view as? ViewGroup)?.let { group ->
                (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) }
            }
            uri = find(activity.window.decorView)?.player?.currentMediaItem?.localConfiguration?.uri?.toString()
        }
        return uri
    }

    @Test
    fun swipingThePreviewTurnsTheCamera() {
        startLoggedIn()
        compose.onRoot().performTouchInput {
            // A leftward swipe sends action 3 and then action 0 when the finger lifts.
            down(Offset(400f, 500f))
            moveBy(Offset(-40f, 0f))
            moveBy(Offset(-40f, 0f))
            up()
        }
        // The test expects one turn command and one stop per swipe, so two swipes must be followed
        // by exactly two commands each.
        waitFor { server.socketEvents("remoteControl").size == 2 }
        fun actions() = server.socketEvents("remoteControl").map { it.getJSONObject("param").getIntValue("action") }
        assertEquals(listOf(3, 0), actions())
        assertEquals("R001", server.socketEvents("remoteControl")[0].getJSONObject("param").getString("robotId"))
        // a cancelled swipe stops the camera too, and the next swipe turns it again
        compose.onRoot().performTouchInput {
            // A downward swipe sends action 2, and cancelling it still sends a stop with action 0.
            down(Offset(400f, 500f))
            moveBy(Offset(0f, 80f))
            cancel()
        }
        compose.onRoot().performTouchInput {
            down(Offset(400f, 500f))
            moveBy(Offset(80f, 0f))
            up()
        }
        waitFor { server.socketEvents("remoteControl").size == 6 }
        // The rightward swipe that follows sends action 4 and then action 0, so the cancel left
        // nothing stuck.
        assertEquals(listOf(3, 0, 2, 0, 4, 0), actions())
    }

    @Test
    fun photoSnapsThePageAndUploadsItsPicture() {
        startLoggedIn()
        click("拍照")
        // The photo button asks the page to snapshot, and the page hands the picture back through
        // captureCallback.
        assertEquals("javascript:snapshot()", pageScript())
        val bridge = shadowOf(vm.previewWebView).getJavascriptInterface("Android") as WebAppInterface
        bridge.captureCallback("aGVsbG8=")
        waitFor { calls("/robot/avstream/uploadCapture").isNotEmpty() }
        val upload = JSON.parseObject(calls("/robot/avstream/uploadCapture")[0].body)
        // The string from the page is uploaded as it came, with the current robot.
        assertEquals("aGVsbG8=", upload.getString("picture"))
        assertEquals("R001", upload.getString("robotId"))
        compose.runOnIdle { vm.uploadCapture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) }
        waitFor { calls("/robot/avstream/uploadCapture").size == 2 }
        // A bitmap goes another way: the app encodes it itself before the upload.
        assertTrue(JSON.parseObject(calls("/robot/avstream/uploadCapture")[1].body).getString("picture").startsWith("/9j/"))
        waitFor { toast() == "拍照上传成功" }
        // With the server stopped, both ways of uploading have to show a failure toast.
        server.stop()
        bridge.captureCallback("aGVsbG8=")
        waitFor { toast()!!.startsWith("拍照上传失败") }
        val shown = ShadowToast.shownToastCount()
        compose.runOnIdle { vm.uploadCapture(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) }
        // The count is taken first, so only a new toast counts as the failure.
        waitFor { ShadowToast.shownToastCount() == shown + 1 }
        assertTrue(toast()!!.startsWith("拍照上传失败"))
    }

    @Test
    fun albumReplayTaskAlarmAndSettingsOpenTheirPages() {
        startLoggedIn()
        listOf("相册", "回看", "任务", "告警", "设置").forEach { click(it) }
        // Every page but settings gets the current robot and its place in its query.
        assertEquals(
            listOf(
                "/views/home/photoAlbum?robotId=R001&placeId=1",
                "/views/historyVideo/index?robotId=R001&placeId=1",
                "/views/task/index?robotId=R001&placeId=1",
                "/views/warning/index?robotId=R001&placeId=1",
                "/views/user/index"
            ),
            sdk.openedPages.takeLast(5)
        )
    }
}
