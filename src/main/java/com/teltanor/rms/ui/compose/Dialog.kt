/*
 * Draws two dialogs whose visibility lives in the shared RobotSelectedViewModel: a confirm/cancel
 * alert and a loading spinner the user cannot dismiss. Each composable gets the view model through
 * viewModel() and collects a state flow from it. While that flag is false, the composable emits
 * nothing. A dialog therefore disappears only when the model sets its flag to false, and neither
 * composable hides itself.
 */
package com.teltanor.rms.ui.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel

import com.teltanor.rms.R
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

@Composable
fun ConfirmDialog() {
    // viewModel() returns the instance scoped to the current owner, so these dialogs share state
    // with any other composable that uses the same owner.
    val model = viewModel<RobotSelectedViewModel>()
    val show by model.showConfirmDialog.collectAsState()
    if (show) {
        // The dialog text is collected only while the alert is shown, so content changes made
        // while it is hidden cause no recomposition here.
        val content by model.dialogContent.collectAsState()
        // Confirm calls ensureDialog. Cancel and an outside tap or back press both call
        // hideDialog.
        AlertDialog(
            onDismissRequest = {
                model.hideDialog()
            },
            confirmButton = {
                TextButton(onClick = {
                    model.ensureDialog()
                }
                ) { Text(stringResource(R.string.confirm), fontSize = 20.sp) }
            },
            dismissButton = {
                TextButton(onClick = {
                    model.hideDialog()
                }
                ) { Text(stringResource(R.string.cancel), fontSize = 20.sp) }
            },
            title = { Text(stringResource(R.string.booking_created), fontSize = 20.sp) },
            text = { Text(content, fontSize = 20.sp) }
        )
    }
}

@Composable
fun LoadingDialog() {
    val model = viewModel<RobotSelectedViewModel>()
    val show by model.showLoadingDialog.collectAsState()
    if (show) {
        // The empty onDismissRequest means back presses and outside taps do nothing, so the
        // spinner stays until showLoadingDialog becomes false.
        Dialog(onDismissRequest = {}) {
            Card {
                Column(modifier = Modifier.padding(20.dp)) {
                    CircularProgressIndicator(modifier = Modifier.padding(20.dp).align(Alignment.CenterHorizontally))
                    Text(stringResource(R.string.please_wait), modifier = Modifier.padding(10.dp))
                }
            }
        }
    }
}
