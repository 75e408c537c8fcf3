// Stand-in for the WebRTC engine (org.webrtc): the served library is native Android code that cannot
// load in the JVM. Called members only, plain, enough for the call's signalling to run.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
