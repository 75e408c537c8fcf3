/*
 * Drag-end callback that logs, then tells the view model to stop sending walk commands.
 */
package com.teltanor.rms.ui.compose

import com.teltanor.rms.viewmodels.RobotSelectedViewModel

internal class DragEndHandler(private val model: RobotSelectedViewModel): () -> Unit {
    override fun invoke() {
        println("onDragEnd")
        model.stopSendWalkCmd()
    }
}
