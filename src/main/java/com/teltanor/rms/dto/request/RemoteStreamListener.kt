/*
 * When the peer connection delivers the remote media stream, this listener sends a connSucc event
 * over the client's signaling sender, sets _isRemoteTalking to true and calls showLoading(false);
 * all other callbacks come from EmptyPeerConnectionEvents.
 */
package com.teltanor.rms.dto.request

import com.teltanor.rms.webrtc.previous.EmptyPeerConnectionEvents
import com.teltanor.rms.webrtc.previous.WebRtcClient2
import com.teltanor.rms.viewmodels.RobotSelectedViewModel

import org.webrtc.MediaStream

class RemoteStreamListener(private val rtcClient: WebRtcClient2, private val viewModel: RobotSelectedViewModel) :
    EmptyPeerConnectionEvents() {
    override fun onAddRemoteStream(remoteStream: MediaStream) {
        println("开始对讲，连接成功，发送connSucc事件")
        rtcClient.signalingSender.sendEvent("connSucc")
        viewModel._isRemoteTalking.value = true

        // hide loading dialog
        viewModel.showLoading(false)
    }
}
