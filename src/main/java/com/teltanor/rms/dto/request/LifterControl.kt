/*
 * Defines the lifter request body and a view-model extension that sends it. lifterControl turns a
 * LifterAction into its wire number and wraps it with the current robot id, user id and token in a
 * Req. It then awaits the robot service's reply.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass
import com.teltanor.rms.App
import com.teltanor.rms.Constants
import com.teltanor.rms.dto.Req
import com.teltanor.rms.network.Api
import com.teltanor.rms.showToast
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

@JsonClass(generateAdapter = true)
data class LifterControl(
        val action: Int,
        val robotId: String,
        val userId: Int
)

internal suspend fun RobotSelectedViewModel.lifterControl(action: LifterAction) {
    val actionNum: Int = when (action) {
        LifterAction.STOP -> {
            0
        }
        LifterAction.UP -> {
            1
        }
        LifterAction.DOWN -> {
            2
        }
    }
    /**
     * Needs a selected robot and a login; otherwise !! throws before any request is sent.
     */
    val req = Req(
        param = LifterControl(
            actionNum, currentRobot.value!!.id, App.loginInfo!!.userId
        ), Constants.EVENT_LIFTER_CONTROL, App.loginInfo!!.token
    )
    val resp = Api.getInstance().robotService.controlLifter(req)
    /**
     * STOP is sent with no toast on either success or failure.
     */
    if (action != LifterAction.STOP) {
        if (200 == resp.statusCode) {
            showToast("发送升降命令成功")
        } else {
            showToast("发送升降命令失败：${resp.statusInfo}")
        }
    }
}
