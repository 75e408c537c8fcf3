/*
 * Asks the robot service to play the given TTS content and shows a toast with the result;
 * _isPlayingTts is set only when the response code is 0.
 */
package com.teltanor.rms.dto.request

import com.teltanor.rms.dto.request.TtsContent
import com.teltanor.rms.network.Api
import com.teltanor.rms.showToast
import com.teltanor.rms.viewmodels.RobotSelectedViewModel
import kotlinx.coroutines.CancellationException

internal suspend fun RobotSelectedViewModel.submitTtsContent(ttsContent: TtsContent) {
    try {
        val resp = Api.getInstance().robotService.ttsPlay(ttsContent)
        if (resp.code == 0) {
            showToast("发送广播通知成功")
            _isPlayingTts.value = true
        } else {
            showToast("发送广播通知失败：${resp.message}")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        showToast("发送广播通知失败：${e.message}")
    }
}
