/*
 * Each test drives the running app through launch or startLoggedIn, then acts by clicks, sdk
 * events or direct calls inside compose.runOnIdle, and polls with waitFor until the state, a toast
 * or the server's record of calls, commands and socket events shows the result. Because the app's
 * work runs asynchronously, assertions that follow an action wait on a condition first. Checking
 * the server's record is also how the tests show that a refused action sent nothing.
 */
package com.teltanor.rms

import androidx.compose.ui.geometry.Offset
import com.alibaba.fastjson.JSONObject
import com.teltanor.rms.dto.request.LifterAction
import com.teltanor.rms.dto.response.InterestPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Rules of the running app: camera refusals, the walking pad, points, WebSocket routing. */
class AppRulesTest : AppHarness() {
    @Test
    fun cameraSwitchIsRefusedWithoutRobotInfoOrOutOfRange() {
        launch()
        // Before login there is no robot info, so the camera switch is refused with a toast and no
        // stream is asked for.
        click("后")
        assertEquals("后相机无实时画面", toast())
        // The login event comes from the sdk, the way the mini program delivers it, and the test
        // then waits for the robot info to load.
        sdk.sendEventToApp("login", server.login())
        waitFor { vm.currentRobotInfo.value != null }
        // Index 4 lies past the cameras, so the switch returns false and the selection stays on
        // camera 0.
        assertFalse(vm.changeCameraIndex(4))
        assertEquals(0, vm.selectedIndex.value)
    }

    @Test
    fun walkingPadStaysInsideItsCircleAndScalesSpeedByTheFirstBorder() {
        startLoggedIn()
        compose.runOnIdle {
            // The second call is read as a drag step: it would move the knob to (61, 80), about
            // 100.6 from the centre and past the radius 100, so the test expects it to be ignored
            // and the knob to stay at (60, 80).
            vm.updateRemoteWalkBtnOffset(100f, Offset(60f, 80f))
            vm.updateRemoteWalkBtnOffset(100f, Offset(1f, 0f))
        }
        assertEquals(Offset(60f, 80f), vm.remoteWalkBtnOffset.value)
        // At least one walk command must have gone out before the radius changes, so the scale of
        // the first border is already fixed.
        waitFor { server.socketEvents("remoteControlWalkingAndBarrierReport").isNotEmpty() }
        // The step (0, -80) moves the knob from (60, 80) to (60, 0), so the line speed drops to
        // zero while the angle speed keeps its value.
        compose.runOnIdle { vm.updateRemoteWalkBtnOffset(200f, Offset(0f, -80f)) }
        // Each walk event wraps a param holding the robot, which in turn nests the param with the
        // two speeds as strings.
        fun lastWalk() = server.socketEvents("remoteControlWalkingAndBarrierReport").last().getJSONObject("param")
        waitFor { lastWalk().getJSONObject("param").getString("lineSpeed") == "-0.0" }
        compose.runOnIdle { vm.stopSendWalkCmd() }
        // the speed keeps the scale of the first border (100), not the later one (200)
        assertEquals("-24.0", lastWalk().getJSONObject("param").getString("angleSpeed"))
        // The first command matches the knob at (60, 80), where both speeds came out as -24.0.
        val first = server.socketEvents("remoteControlWalkingAndBarrierReport")[0].getJSONObject("param")
        assertEquals(JSONObject().fluentPut("lineSpeed", "-24.0").fluentPut("angleSpeed", "-24.0"), first.getJSONObject("param"))
    }

    @Test
    fun pointsNeedAMapAndASelection() {
        startLoggedIn()
        // With no interest point chosen, the submit is refused with a toast.
        compose.runOnIdle { vm.submitForcePoint() }
        waitFor { toast() == "兴趣点为空，无效的操作" }
        // An empty route is refused in the same way, and the final check shows that no route
        // command was sent.
        compose.runOnIdle { vm.submitPathContent() }
        // R002 is the robot without a map, so opening the point sheet for it must be refused.
        sdk.sendEventToApp("robotChange", JSONObject().fluentPut("robotId", "R002"))
        waitFor { vm.currentRobotInfo.value?.robotId == "R002" }
        compose.runOnIdle { vm.openForceToDestination(true) }
        assertEquals("当前机器人未配置地图，请配置地图后重试！", toast())
        assertFalse(vm.showForceDestinationContent.value)
        assertTrue(server.commands("singlePointNav").isEmpty() && server.commands("addPatrolex").isEmpty())
    }

    @Test
    fun aLostConnectionShowsAFailureOnEachRequestInsteadOfEndingTheApp() {
        startLoggedIn()
        // From here every HTTP and socket request fails, and the test expects a toast for each
        // while the app keeps running.
        server.stop()
        // The toast count is noted before the action, so the wait passes only on a new toast and
        // never on an older one with the same text.
        fun failsWith(prefix: String, action: () -> Unit) {
            val shown = ShadowToast.shownToastCount()
            compose.runOnIdle(action)
            waitFor { ShadowToast.shownToastCount() > shown }
            assertTrue(toast()!!, toast()!!.startsWith(prefix))
        }
        failsWith("获取数据失败") { vm.openForceToDestination(true) }
        failsWith("发送命令失败") {
            // A point is added first, so the route submit gets past the empty-route refusal and
            // reaches the network.
            vm.addPoint(InterestPoint(101, 11))
            vm.submitPathContent()
        }
        failsWith("发送命令失败") { vm.requestStream() }
        failsWith("发送命令失败") { vm.controlAlarm(true) }
        failsWith("发送升降命令失败") { vm.lifterControl(LifterAction.UP) }
        failsWith("获取数据失败") { vm.fetchAreaCells() }
        failsWith("获取数据失败") { vm.fetchRobotsByCellId(2) }
        failsWith("获取数据失败") { sdk.sendEventToApp("robotChange", JSONObject().fluentPut("robotId", "R002")) }
    }

    @Test
    fun socketMessagesFollowOnlyTheCurrentRobotAndRefreshAnOfflineOne() {
        startLoggedIn()
        waitFor { vm.currentRobotPosition.value != null }
        fun infoCalls() = calls("/robot/common/getParamByRobot").size
        val infos = infoCalls()
        // This position belongs to R003, not the current robot, so it must change neither the
        // shown name nor the status; the status 6 inside it would otherwise show.
        server.sendToApp("""{"event":"robotPosition","robotId":"R003","param":{"currentSpeed":"1","interactOnline":1,
            "mapId":21,"positionAngle":"0","positionX":"0","positionY":"0","powerValue":"50","robotName":"仓库巡检",
            "status":6,"videoOnline":1}}""")
        // A video heartbeat for the current robot R001 triggers exactly one robot info request.
        server.sendToApp("""{"event":"VideoHeart","robotId":"R001"}""")
        waitFor { infoCalls() == infos + 1 }
        assertEquals("巡检一号", vm.currentRobotPosition.value!!.robotName)
        assertEquals(1, vm.currentRobotPosition.value!!.status)
        sdk.sendEventToApp("robotChange", JSONObject().fluentPut("robotId", "R002"))
        // R002 is offline, so the test waits until its info and its position have both loaded.
        waitFor { vm.currentRobotInfo.value?.online == 0 && vm.currentRobotPosition.value?.robotName == "巡检二号" }
        val offlineInfos = infoCalls()
        // For an offline current robot, an alarm message also refreshes its info, and the request
        // names that robot.
        server.sendToApp("""{"event":"alarm","robotId":"R002"}""")
        waitFor { infoCalls() > offlineInfos }
        assertEquals("robotId=R002", calls("/robot/common/getParamByRobot").last().query)
    }
}
