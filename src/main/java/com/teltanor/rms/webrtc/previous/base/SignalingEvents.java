package com.teltanor.rms.webrtc.previous.base;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 信令事件回调, 这四类消息是在 PeerConnection 内部收到的，需要传递到外面处理
 */
public interface SignalingEvents {
    /**
     * 收到对方发来的远程 offer 或者 answer sdp
     * @param sdp
     */
    void onRemoteDescription(final SessionDescription sdp);

    /**
     * 收到对方发来的远程候选者
     * @param candidate
     */
    void onRemoteIceCandidate(final IceCandidate candidate);

    /**
     * 收到对方发来的远程候选者删除消息
     * @param candidates
     */
    default void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates){

    }
}
