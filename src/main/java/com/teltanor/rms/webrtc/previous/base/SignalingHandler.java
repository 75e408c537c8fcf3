/*
 * Base for signaling handlers that parse incoming response text and pass results to the
 * SignalingEvents set through setSignalingEvents.
 */
package com.teltanor.rms.webrtc.previous.base;

public abstract class SignalingHandler {
    protected SignalingEvents signalingEvents;

    public void setSignalingEvents(SignalingEvents signalingEvents){
        this.signalingEvents = signalingEvents;
    }

    /**
     * 从自信令中收到 webRtcResp 消息，这是在 App 中回调过来的
     * @param respMessage
     */
    public abstract void onWebrtcRespEvent(String respMessage);
}
