/*
 * Drag callback for the remote walk button that passes each drag delta to the view model. It keeps
 * the pointer input scope so that a fixed 120 dp length can be converted to pixels at the current
 * density.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

import com.teltanor.rms.viewmodels.RobotSelectedViewModel

internal class RemoteWalkBtnDragHandler(private val model: RobotSelectedViewModel,
                                       private val scope: PointerInputScope
): (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Offset
    ) {
        // The change argument is ignored and never consumed. The pixel value is recomputed on
        // every drag event.
        model.updateRemoteWalkBtnOffset(with(scope) { 120.dp.toPx() }, dragAmount)
    }
}
