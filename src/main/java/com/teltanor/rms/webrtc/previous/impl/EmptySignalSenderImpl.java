/*
 * A SignalingSender whose methods all return without doing anything, so code that needs a sender
 * can run with no socket behind it; it keeps the interface's no-op candidate-removal default.
 */
package com.teltanor.rms.webrtc.previous.impl;

import com.teltanor.rms.webrtc.previous.base.SignalingSender;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * 空实现，不发送任何信令
 */
public class EmptySignalSenderImpl implements SignalingSender {
    @Override
    public void sendOfferSdp(SessionDescription sdp) {

    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp) {

    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate) {

    }

    @Override
    public void sendException(){

    }

    @Override
    public void sendEvent(String event) {

    }
}
