package com.teltanor.rms.ui.compose

/**
 * Only logs; unlike DragEndHandler it does not call stopSendWalkCmd.
 */
internal class DragCancelHandler: () -> kotlin.Unit {
    override fun invoke() = run {
        println("onDragCancel")
    }
}
