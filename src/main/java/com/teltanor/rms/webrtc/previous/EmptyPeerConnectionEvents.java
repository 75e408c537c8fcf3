package com.teltanor.rms.webrtc.previous;

import org.webrtc.MediaStream;

/**
 * 对等连接事件的空实现，按需覆写
 */
public class EmptyPeerConnectionEvents {
    /**
     * 收到对端的媒体流
     */
    public void onAddRemoteStream(MediaStream remoteStream) {

    }
}
