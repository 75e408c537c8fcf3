/*
 * The control buttons are tested from startLoggedIn onward: walking, lifting, stationing, going to
 * a point, a patrol route, a stream request, broadcast and the alarm light. Most tests press real
 * Compose nodes by their text or by touch gestures. Each test then reads back what reached the
 * server: socket events for walking, queued commands for most actions, and HTTP calls for
 * broadcast. Stationing is shared state: while it is on, walking and going to a point are refused
 * until it is released, and the robot's status moves between 6 and 1 as it changes.
 */
package com.teltanor.rms

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** GUIDE jobs 10-15 and 17: walking, lift, stationing, going to a point, route, broadcast, alarm. */
class ControlJobsTest : AppHarness() {
    /**
     * Both the socket events and the commands nest their payload under param, and some nest a
     * second param inside.
     */
    private fun JSONObject.param(): JSONObject = getJSONObject("param")

    @Test
    fun walkingPadSendsWalkCommandsWhileDraggedAndStopsOnRelease() {
        startLoggedIn()
        click("遥控")
        // The pad has no text node of its own, so its centre is placed between the bottom of the
        // stationing button and the top of the home tab, 20 px above the midpoint.
        val top = compose.onNodeWithText("原地驻守").fetchSemanticsNode().boundsInRoot.bottom
        val bottom = compose.onNodeWithText("首页").fetchSemanticsNode().boundsInRoot.top
        val center = Offset(380f, (top + bottom) / 2 - 20f)
        compose.onRoot().performTouchInput {
            down(center)
            // Two upward drags of 30 px each move the knob straight forward, so the test expects a
            // positive line speed and a zero angle speed.
            moveBy(Offset(0f, -30f))
            moveBy(Offset(0f, -30f))
        }
        // The test waits for at least three walk commands, so commands are shown to repeat during
        // the drag.
        waitFor { server.socketEvents("remoteControlWalkingAndBarrierReport").size >= 3 }
        compose.onRoot().performTouchInput { up() }
        val sent = server.socketEvents("remoteControlWalkingAndBarrierReport")
        val command = sent.last().param()
        assertEquals("R001", command.getString("robotId"))
        assertTrue(command.param().getString("lineSpeed").toFloat() > 0f)
        assertEquals(0.0, command.param().getString("angleSpeed").toDouble(), 0.0)
        // Counting twice, 200 ms apart after the release, shows that the repeated walk commands
        // have stopped.
        Thread.sleep(200)
        val afterRelease = server.socketEvents("remoteControlWalkingAndBarrierReport").size
        Thread.sleep(200)
        assertEquals(afterRelease, server.socketEvents("remoteControlWalkingAndBarrierReport").size)
    }

    @Test
    fun liftSendsUpWhileHeldAndStopOnRelease() {
        startLoggedIn()
        click("升降")
        // Opening the lift panel already sends a lifterControl command, so the test waits for that
        // before pressing.
        waitFor { server.commands("lifterControl").isNotEmpty() }
        compose.onNodeWithText("上升").performTouchInput { down(center) }
        // Holding the up button sends action 1, and releasing it sends action 0 as the last
        // command.
        waitFor { server.commands("lifterControl").any { it.param().getIntValue("action") == 1 } }
        compose.onNodeWithText("上升").performTouchInput { up() }
        waitFor { server.commands("lifterControl").last().param().getIntValue("action") == 0 }
        val up = server.commands("lifterControl").first { it.param().getIntValue("action") == 1 }.param()
        assertEquals("R001", up.getString("robotId"))
        // The user id 7 comes from the test login.
        assertEquals(7, up.getIntValue("userId"))
    }

    @Test
    fun stationingTogglesAndRefusesWalkingAndGoingToAPoint() {
        startLoggedIn()
        click("原地驻守")
        compose.onNodeWithText("您将开启原地驻守").assertExists()
        click("确定")
        // Confirming stationing sends the emergency button press, and the robot's status becomes
        // 6.
        waitFor { vm.currentRobotPosition.value?.status == 6 }
        assertEquals("press", server.commands("emergencyButton").single().param().getString("button"))
        click("遥控")
        // While stationing is on, walking is refused with a toast.
        assertEquals("原地驻守状态，不能遥控，请先解除原地驻守", toast())
        click("前往地点")
        // While stationing is on, going to a point opens a refusal dialog instead of the sheet.
        compose.onNodeWithText("请在解除原地驻守后进行该操作！").assertExists()
        click("取消")
        click("原地驻守")
        compose.onNodeWithText("您将解除原地驻守").assertExists()
        click("确定")
        // Confirming again sends release, and the status goes back to 1.
        waitFor { vm.currentRobotPosition.value?.status == 1 }
        assertEquals("release", server.commands("emergencyButton").last().param().getString("button"))
    }

    @Test
    fun goToPointSheetSendsThePickedPoint() {
        startLoggedIn()
        click("前往地点")
        waitFor { vm.interestPoints.value.isNotEmpty() }
        // The point list is asked for by the robot's map id, 11.
        assertEquals(11, server.commands("getInterest").single().param().getIntValue("mapId"))
        compose.onNodeWithText("一号门").assertExists()
        click("配电室")
        click("前往")
        waitFor { server.commands("singlePointNav").isNotEmpty() }
        val sent = server.commands("singlePointNav").single().param()
        // In singlePointNav every value goes as a string, the user id included, and the picked
        // point's position and angle are copied in.
        assertEquals(JSON.parseObject("""{"robotId":"R001","userId":"7","positionAngle":"180",
            "positionX":"30.0","positionY":"8.2","map":""}"""), sent)
        // Success shows only after the loading dialog has closed.
        waitFor { !vm.showLoadingDialog.value }
        assertEquals("操作成功", toast())
        // an expired token: the points request answers with a message and no data
        App.loginInfo = App.loginInfo!!.copy(token = "expired")
        click("前往地点")
        waitFor { toast() == "token失效，请重新登录" }
    }

    @Test
    fun patrolRouteAndStreamRequestCarryTheRobotAndPoints() {
        startLoggedIn()
        compose.runOnIdle { vm.openForceToDestination(true) }
        waitFor { vm.interestPoints.value.size == 3 }
        compose.runOnIdle {
            // The first two of the three loaded points, 101 and 102, make the route, in the order
            // they were added.
            vm.interestPoints.value.take(2).forEach { vm.addPoint(it) }
            vm.submitPathContent()
            vm.requestStream()
        }
        waitFor { server.commands("addPatrolex").isNotEmpty() && server.commands("reqVideoStream").isNotEmpty() }
        val route = server.commands("addPatrolex").single().param()
        assertEquals(listOf(101, 102), route.getJSONArray("interests").toJavaList(Int::class.java))
        assertEquals("R001", route.getString("robotId"))
        assertEquals(7, route.getIntValue("userId"))
        // The route also carries the map id 11 of the current robot.
        assertEquals(11, route.getIntValue("mapId"))
        val stream = server.commands("reqVideoStream").single()
        assertEquals("R001", stream.param().getString("robotId"))
        // The stream request carries the login token at its top level, beside the param.
        assertEquals("f3a9c2e1-operator", stream.getString("token"))
    }

    @Test
    fun broadcastSendsItsSettingsAndATapWhilePlayingCancelsIt() {
        startLoggedIn()
        click("广播通知")
        compose.onNodeWithText("广播内容").performTextInput("请注意安全")
        // The count and interval fields hold default text, so they are replaced rather than typed
        // into.
        compose.onNodeWithText("播放次数").performTextReplacement("2")
        compose.onNodeWithText("间隔(秒)").performTextReplacement("10")
        click("确定")
        waitFor { vm.isPlayingTts.value }
        assertEquals(
            JSON.parseObject("""{"words":"请注意安全","count":2,"interval":10,"robotId":"R001"}"""),
            JSON.parseObject(calls("/robot/avstream/playWords").single().body)
        )
        // Tapping broadcast while it plays cancels it with a DELETE request that names the robot
        // in its query.
        click("广播通知")
        waitFor { !vm.isPlayingTts.value }
        assertEquals("DELETE", calls("/robot/avstream/cancelPlayWords").single().method)
        assertEquals("robotId=R001", calls("/robot/avstream/cancelPlayWords").single().query)
    }

    @Test
    fun broadcastRefusesEmptyWordsAndANonNumericCount() {
        startLoggedIn()
        click("广播通知")
        // Confirming with empty words is refused before the numbers are checked.
        click("确定")
        assertEquals("请输入广播内容", toast())
        compose.onNodeWithText("广播内容").performTextInput("请注意安全")
        // A count that is not a number is refused, the dialog stays open and nothing is sent.
        compose.onNodeWithText("播放次数").performTextReplacement("两")
        click("确定")
        assertEquals("播放次数和间隔须为数字", toast())
        assertTrue(vm.showTtsSetting.value)
        assertTrue(calls("/robot/avstream/playWords").isEmpty())
    }

    @Test
    fun alarmLightTurnsOnThenOff() {
        startLoggedIn()
        click("启动警报")
        // The status is refreshed after each command, and the switch reads "1" and then "0".
        waitFor { vm.currentRobotStatus.value?.strobelightSwitch == "1" }
        click("启动警报")
        waitFor { vm.currentRobotStatus.value?.strobelightSwitch == "0" }
        val sent = server.commands("robotparam").map { it.param() }
        // The two robotparam commands carry strobelightSwitch 1 and then 0, nested under
        // robotParam.
        assertEquals(listOf(1, 0), sent.map { it.param().getJSONObject("robotParam").getIntValue("strobelightSwitch") })
        assertEquals("R001", sent[0].getString("robotId"))
        assertEquals(7, sent[0].getIntValue("userId"))
    }
}
