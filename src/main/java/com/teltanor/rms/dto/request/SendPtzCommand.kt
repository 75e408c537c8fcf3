/*
 * Converts a PtzAction into a numeric code and sends it with the current robot's id as a
 * remoteControl websocket message.
 */
package com.teltanor.rms.dto.request

import com.teltanor.rms.dto.request.PtzAction
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

internal fun RobotSelectedViewModel.sendPtzCommand(action: PtzAction) {
    // UP, DOWN, LEFT and RIGHT map to 1 through 4, and any other PtzAction value is sent as 0.
    val actionNum: Int = when (action) {
        PtzAction.UP -> {
            1
        }
        PtzAction.DOWN -> {
            2
        }
        PtzAction.LEFT -> {
            3
        }
        PtzAction.RIGHT -> {
            4
        }
        else -> {
            0
        }
    }
    // currentRobot must hold a robot, because the !! throws before any message is sent.
    val data = hashMapOf<String, Any>(
        "robotId" to currentRobot.value!!.id,
        "action" to actionNum
    )
    websocketSendMessage("remoteControl", data)
}
