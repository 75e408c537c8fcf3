/*
 * Handles a click on one interest point in a multi-select grid. It adds the point to the view
 * model or removes it, and keeps the point's 1-based order number in selectedIndex, where 0 means
 * unselected.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.teltanor.rms.dto.response.InterestPoint
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

class InterestedPointToggle(
    private val model: RobotSelectedViewModel,
    private val interestPoint: InterestPoint,
    private val selectedIndex: MutableIntState,
    private val itemState: ArrayList<MutableIntState>,
    private val selectedPoints: ArrayList<InterestPoint>,
    private val isSelected: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        if (isSelected.value) {
            model.removePoint(interestPoint)
            // The removed item's order number. With order 2 and four items, the loop lowers the
            // order at indices 1 to 3 by one.
            val maxIndex = selectedIndex.intValue
            // Shift the order numbers of the items from the removed position onwards
            if (itemState.size >= maxIndex) {
                for (i in maxIndex - 1 until itemState.size) {
                    itemState[i].intValue -= 1
                }
            }
            selectedIndex.intValue = 0
        } else {
            model.addPoint(interestPoint)
            // indexOf is zero-based, so the first entry gets order 1, and a missing point gets 0.
            selectedIndex.intValue = selectedPoints.indexOf(interestPoint) + 1
        }
        // Flipped last, so both branches above still see the state from before the click.
        isSelected.value = !isSelected.value
    }
}
