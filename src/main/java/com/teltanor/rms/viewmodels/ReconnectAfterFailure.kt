/*
 * Waits ten seconds, then reconnects the model's web socket; App.loginInfo must be non-null by
 * then.
 */
package com.teltanor.rms.viewmodels

import com.teltanor.rms.App
import kotlinx.coroutines.delay

class ReconnectAfterFailure(private val model: RobotSelectedViewModel) {

    suspend fun run(){
        delay(10000)
        val loginInfo = App.loginInfo!!
        model.webSocketConnect(loginInfo)
    }
}
