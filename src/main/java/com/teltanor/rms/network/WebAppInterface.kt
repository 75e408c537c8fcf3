/*
 * Receives calls from JavaScript running in a WebView. Play state and play errors are only
 * printed. A captured image is uploaded on a background coroutine, tagged with the current remote
 * id from WebRtcClient2 and a local timestamp, and the outcome is shown as a toast.
 */
package com.teltanor.rms.network

import android.webkit.JavascriptInterface
import com.teltanor.rms.dto.request.Capture
import com.teltanor.rms.showToast
import com.teltanor.rms.webrtc.previous.WebRtcClient2
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WebAppInterface {
    @JavascriptInterface
    fun onPlayState(state: Int) {
        println("onPlayState--$state")
    }

    @JavascriptInterface
    fun onPlayError(errorMsg: String) {
        println("onPlayError--$errorMsg")
    }

    @JavascriptInterface
    fun captureCallback(imageBase64: String){
        println("imageBase64= $imageBase64")
        // The bridge method returns at once, and the upload runs in a coroutine that no lifecycle
        // cancels.
        GlobalScope.launch {
            // Until a remote id is set, nothing is sent and the toast asks the user to try again
            // later.
            if (WebRtcClient2.getInstance().remoteId == null){
                showToast("请稍后尝试")
                return@launch
            }
            val capture = Capture(imageBase64,
                WebRtcClient2.getInstance().remoteId!!,
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            )
            try {
                val resp = Api.getInstance().robotService.uploadCapture(capture)
                // Only code 0 counts as success; any other code shows the server's message.
                if (resp.code == 0){
                    showToast("拍照上传成功")
                }else{
                    showToast("拍照上传失败：${resp.message}")
                }
            } catch (e: Exception) {
                // A lost network or a server error is shown like a refused upload.
                e.printStackTrace()
                showToast("拍照上传失败：${e.message}")
            }
        }
    }
}
