/*
 * Suspends for 20 seconds, then calls showLoading(false); if the coroutine is cancelled during the
 * wait, that call is skipped.
 */
package com.teltanor.rms.dto.request

import kotlinx.coroutines.delay
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

/**
 * 20s后关闭loading
 */
internal suspend fun RobotSelectedViewModel.hideLoadingAfterDelay() {
    delay(20000)
    showLoading(false)
}
