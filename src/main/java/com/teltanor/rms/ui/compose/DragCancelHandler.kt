/*
 * Drag-cancel callback that only prints a line to standard output.
 */
package com.teltanor.rms.ui.compose

internal class DragCancelHandler: () -> Unit {
    override fun invoke() {
        println("onDragCancel")
    }
}
