package com.teltanor.rms.webrtc.previous.base;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * WebRTC 发送消息给对方，需要通过信令服务器(本系统中的自信令)进行透传，App 使用 WebSocket 进行消息的收发
 */
public interface SignalingSender {
    /**
     * 发送本端的 offer
     * @param sdp
     */
    void sendOfferSdp(final SessionDescription sdp);

    /**
     * 发送本端的 answer
     * @param sdp
     */
    void sendAnswerSdp(final SessionDescription sdp);

    /**
     * 发送本地候选人
     * @param candidate
     */
    void sendLocalIceCandidate(final IceCandidate candidate);

    /**
     * 发送本地候选人删除消息
     * @param candidates
     */
    default void sendLocalIceCandidateRemovals(final IceCandidate[] candidates){

    }

    /**
     * 发送异常状态消息
     */
    void sendException();

    /**
     * 发送一般常规事件
     */
    void sendEvent(String event);
}
