package com.teltanor.rms.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltanor.rms.dto.response.InterestPoint
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

/**
 * One cell of the single-choice grid: a tap makes this point the only one the view model sends.
 */
@Composable
fun InterestedPointRadioItem(
    interestPoints: List<InterestPoint>,
    selectedPoint: MutableState<InterestPoint>,
    model: RobotSelectedViewModel,
    point: InterestPoint
) {
    InterestedPointCell(point.name, selectedPoint.value == point) {
        selectedPoint.value = point
        model.clearPoint()
        model.addPoint(point)
    }
}

/**
 * The order numbers of the checked cells of the multi-choice grid, in the order they were checked,
 * for the selection list they belong to; a new list (a reopened sheet) starts them afresh.
 */
private var checkedStatesOwner: ArrayList<InterestPoint>? = null
private val checkedStates = ArrayList<MutableIntState>()

/**
 * One cell of the multi-choice grid, showing its order number while checked.
 */
@Composable
fun InterestedPointItem(
    interestPoints: List<InterestPoint>,
    checkedPoints: ArrayList<InterestPoint>,
    model: RobotSelectedViewModel,
    selectedPoints: ArrayList<InterestPoint>,
    point: InterestPoint
) {
    if (checkedStatesOwner !== selectedPoints) {
        checkedStatesOwner = selectedPoints
        checkedStates.clear()
    }
    val selectedIndex = remember(point) { mutableIntStateOf(selectedPoints.indexOf(point) + 1) }
    val isSelected = remember(point) { mutableStateOf(selectedIndex.intValue > 0) }
    val toggle = InterestedPointToggle(model, point, selectedIndex, checkedStates, selectedPoints, isSelected)
    val label = if (isSelected.value) "${selectedIndex.intValue}. ${point.name}" else point.name
    InterestedPointCell(label, isSelected.value) {
        val wasSelected = isSelected.value
        toggle()
        if (wasSelected) checkedStates.remove(selectedIndex) else checkedStates.add(selectedIndex)
    }
}

@Composable
private fun InterestedPointCell(text: String, checked: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .width(220.dp)
            .height(64.dp)
            .background(
                if (checked) Color(0xFF00B498) else Color(0xFFF0F4F7),
                RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = if (checked) Color.White else Color(0xFF262626), fontSize = 26.sp)
    }
}
