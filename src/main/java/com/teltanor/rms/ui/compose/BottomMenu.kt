/*
 * Draws a white bottom navigation bar of four icon-and-label items and turns taps into openUniApp
 * calls with page paths. BottomMenu lays out every entry of menuItems in a row, and BottomMenuItem
 * matches its label against array positions to choose the icon, colour and action. The array order
 * and those index checks must therefore stay in step. Each item reads the selected robot and area
 * cell from RobotSelectedViewModel, so the task and alarm pages receive current ids.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teltanor.rms.app.R
import com.teltanor.rms.openUniApp
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

/**
 * Position decides behaviour: index 0 is highlighted and does nothing on tap, 1 and 2 pass robot
 * and place ids, and 3 opens the user page and gets no trailing spacer.
 */
val menuItems = arrayOf("首页", "任务", "告警", "设置")

@Composable
fun BottomMenu(){
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .height(98.dp)
            .background(Color.White)
            .padding(start = 70.dp, end = 70.dp)
    ) {
        for (item in menuItems) {
            BottomMenuItem(item)
            if (item != menuItems[3]) {
                Spacer(modifier = Modifier.weight(1f)) // 在每个菜单项之间添加间距，但最后一项后面不添加
            }
        }
    }

}

@Composable
fun BottomMenuItem(itemName: String) {
    // Every item asks for the same ViewModel owner, so all four items read one shared selection.
    val robotSelectedViewModel = viewModel<RobotSelectedViewModel>()
    val robotSelectedDomain by robotSelectedViewModel.currentRobotInfo.collectAsState()
    val areaCellDomain by robotSelectedViewModel.currentAreaCell.collectAsState()

    // The else branch covers index 3 and any other label.
    val iconId = when(itemName){
        menuItems[0]-> R.mipmap.menu_home
        menuItems[1]-> R.mipmap.menu_task
        menuItems[2]-> R.mipmap.menu_alarm
        else -> R.mipmap.menu_setting
    }
    Column(verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(2.dp)
            .clickable {
                if (itemName == menuItems[1]) {
                    // With no robot or cell selected, the safe-call interpolation writes the text
                    // null, giving robotId=null&placeId=null.
                    openUniApp("/views/task/index?robotId=${robotSelectedDomain?.robotId}&placeId=${areaCellDomain?.id}")
                } else if(itemName== menuItems[2]){
                    openUniApp("/views/warning/index?robotId=${robotSelectedDomain?.robotId}&placeId=${areaCellDomain?.id}")
                }else if(itemName== menuItems[3]){
                    openUniApp("/views/user/index")
                }
            }) {
        Image(painter = painterResource(id = iconId), contentDescription = itemName, modifier = Modifier.size(50.dp))
        // The colour marks the first item whatever page is open.
        Text(text = itemName, fontSize = 22.sp, color = Color(if(itemName==menuItems[0]) 0xFF00B498 else 0xFF8B8B8B))
    }
}
