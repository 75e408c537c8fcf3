/*
 * Private lambda that creates Compose mutable state starting at cameraIndexName[0].
 */
package com.teltanor.rms.ui.compose

import androidx.compose.runtime.mutableStateOf

private val CameraIndexState = { mutableStateOf(cameraIndexName[0]) }
