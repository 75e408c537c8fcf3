// Stand-in for the WebRTC engine (org.webrtc): the served library is native Android code that cannot
// load in the JVM. Called members only, plain, enough for the call's signalling to run.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
