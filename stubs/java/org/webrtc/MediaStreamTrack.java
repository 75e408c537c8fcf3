// Stand-in for the WebRTC engine (org.webrtc): the served library is native Android code that cannot
// load in the JVM. Called members only, plain, enough for the call's signalling to run.
package org.webrtc;

public class MediaStreamTrack {
    private final String id;
    private final String kind;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }
}
