/*
 * Uploads a photo for the current robot: the bitmap is compressed to JPEG at quality 80,
 * Base64-encoded and sent with the robot id and a local timestamp, then a toast reports whether
 * the response code was 0.
 */
package com.teltanor.rms.dto.request

import android.graphics.Bitmap

import com.teltanor.rms.dto.request.Capture
import com.teltanor.rms.network.Api
import com.teltanor.rms.showToast
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
internal suspend fun RobotSelectedViewModel.uploadCapture(bitmap: Bitmap) {
    val outputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
    val byteArray = outputStream.toByteArray()
    // Base64 output is about 4/3 the size of the JPEG bytes.
    val encodedString = Base64.encode(byteArray)

    // Formats the time with the device's default locale and time zone.
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    val capture =
        Capture(encodedString,
            currentRobot.value!!.id,
            formatter.format(Date()))

    // Unlike submitTtsContent, exceptions here are not caught and propagate to the caller.
    val resp = Api.getInstance().robotService.uploadCapture(capture)

    if (resp.code == 0) {
        showToast("拍照上传成功")
    } else {
        showToast("拍照上传失败：${resp.message}")
    }
}
