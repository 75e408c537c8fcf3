/*
 * Draws a top bar with a robot image and two dropdown pickers, one for robots and one for area
 * cells, both fed by state flows from RobotSelectedViewModel. Picking a robot only asks the view
 * model to change the current robot, and the label follows when currentRobot emits again. Picking
 * a cell sets its label at once and asks the view model to fetch robots for that cell's id.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teltanor.rms.app.R
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

@Composable
fun TopRobotSelect() {

    // Remembered across recompositions; true shows the robot menu, and both dismissing and picking
    // an item set it back to false.
    val expandRobotSelect = remember { mutableStateOf(false) }
    val viewModel: RobotSelectedViewModel = viewModel()
    val robots by viewModel.robots.collectAsState()
    val currentRobot by viewModel.currentRobot.collectAsState()
    // Keyed on currentRobot, so each new emission resets the label to that robot's name; a null
    // robot gives an empty label.
    var selectedRobot by remember(currentRobot) { mutableStateOf(currentRobot?.name ?: "") }
    val expandCellSelect = remember { mutableStateOf(false) }
    val areaCells by viewModel.areaCells.collectAsState()
    // Keyed on areaCells, so any new list resets the label to its first cell, or to empty when the
    // list is empty, dropping an earlier pick.
    var selectedAreaCell by remember(areaCells) { mutableStateOf(if (areaCells.isNotEmpty()) areaCells[0].name else "") }


    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Image(
            painter = painterResource(id = R.mipmap.icon_robot), contentDescription = "",
            modifier = Modifier
                .padding(start = 12.dp)
                .width(124.dp)
                .height(124.dp)
                .clickable { }
        )
        // The whole label-and-arrow row opens the menu, which anchors to this row.
        Row(modifier = Modifier.clickable { expandRobotSelect.value = true }, verticalAlignment = Alignment.CenterVertically) {
            Text(
                selectedRobot, color = Color.Black, fontSize = 34.sp, modifier = Modifier.padding(start = 4.dp)
            )
            Icon(Icons.Rounded.KeyboardArrowDown, contentDescription = "", Modifier.size(36.dp), tint = Color.Black)
            DropdownMenu(
                expandRobotSelect.value,
                onDismissRequest = { expandRobotSelect.value = false },
                modifier = Modifier.background(Color.White)
            ) {
                robots.forEach {
                    // With no current robot, the label takes the first robot's name while the menu
                    // items compose, so it stays empty until the menu is first opened.
                    if (selectedRobot.isEmpty()) {
                        selectedRobot = it.name
                    }
                    // Highlighting compares names, so robots sharing a name are all highlighted;
                    // the click leaves selectedRobot as is and relies on currentRobot changing.
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = it.name,
                                color = if (selectedRobot == it.name) Color(0xFF00B498) else Color.Black
                            )
                        },
                        onClick = {
                            expandRobotSelect.value = false
                            viewModel.changeCurrentRobot(it.id)
                        },
                    )
                }
            }
        }

        // Weight takes the free width so the cell picker sits at the right end.
        Spacer(modifier = Modifier.weight(1f))

        Row(
            modifier = Modifier
                .padding(end = 20.dp)
                .clickable { expandCellSelect.value = true }, verticalAlignment = Alignment.CenterVertically) {
            Text(
                selectedAreaCell, color = Color.Black, fontSize = 34.sp
            )
            Icon(Icons.Rounded.KeyboardArrowDown, contentDescription = "", Modifier.size(36.dp), tint = Color.Black)
            DropdownMenu(
                expandCellSelect.value,
                onDismissRequest = { expandCellSelect.value = false },
                modifier = Modifier.background(Color.White)
            ) {
                areaCells.forEach {
                    // The name is read once here and used by both the highlight and the click
                    // handler.
                    val cellName = it.name
                    // Setting selectedAreaCell shows the pick at once, but if the fetch makes
                    // areaCells emit a new list, the remember key resets the label to that list's
                    // first cell.
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = cellName, color = if (selectedAreaCell == cellName) Color(0xFF00B498) else Color.Black
                            )
                        },
                        onClick = {
                            expandCellSelect.value = false
                            selectedAreaCell = cellName
                            viewModel.fetchRobotsByCellId(it.id)
                        },
                    )
                }
            }
        }
    }
}
