/*
 * Shows the broadcast dialog while showTtsSetting is true, keeps the three fields in local state,
 * and on confirm checks them and submits a TtsContent for the current robot.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teltanor.rms.app.R
import com.teltanor.rms.dto.request.TtsContent
import com.teltanor.rms.showToast
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

/**
 * 广播通知设置弹窗: the words, how many times to play them and the interval between plays.
 */
@Composable
fun TtsSettingContent() {
    val model = viewModel<RobotSelectedViewModel>()
    val show by model.showTtsSetting.collectAsState()
    if (show) {
        // This state lives only while the dialog is shown; after a dismiss it is dropped, so
        // reopening starts again from empty text, 1 play and 5 seconds.
        var words by remember { mutableStateOf("") }
        var count by remember { mutableStateOf("1") }
        var interval by remember { mutableStateOf("5") }
        AlertDialog(
            onDismissRequest = { model.openTtsSetting(false) },
            confirmButton = {
                TextButton(onClick = {
                    val times = count.toIntOrNull()
                    val seconds = interval.toIntOrNull()
                    val robot = model.currentRobot.value
                    if (words.isBlank()) showToast("请输入广播内容")
                    else if (times == null || seconds == null) showToast("播放次数和间隔须为数字")
                    else if (robot != null) {
                        // Reached only with non-blank words and both numbers parsed: count "3" and
                        // interval "10" send TtsContent(words, 3, 10, robot.id). With no current
                        // robot, the tap does nothing and the dialog stays open.
                        model.submitTtsContent(TtsContent(words, times, seconds, robot.id))
                        // The dialog closes only after a submit; a failed check leaves the typed
                        // values in place.
                        model.openTtsSetting(false)
                    }
                }) { Text(stringResource(R.string.confirm), fontSize = 20.sp) }
            },
            dismissButton = {
                TextButton(onClick = { model.openTtsSetting(false) }) {
                    Text(stringResource(R.string.cancel), fontSize = 20.sp)
                }
            },
            title = { Text("广播通知", fontSize = 20.sp) },
            text = {
                Column {
                    OutlinedTextField(words, { words = it }, label = { Text("广播内容") })
                    // KeyboardType.Number only chooses the soft keyboard; the text can still be
                    // non-numeric, which is why confirm parses it with toIntOrNull.
                    OutlinedTextField(
                        count, { count = it }, label = { Text("播放次数") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    // The interval is also plain text; a value such as "5s" fails the parse at
                    // confirm and shows the toast instead.
                    OutlinedTextField(
                        interval, { interval = it }, label = { Text("间隔(秒)") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                }
            }
        )
    }
}
