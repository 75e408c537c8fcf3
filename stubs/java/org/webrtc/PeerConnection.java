// Stand-in for the WebRTC engine (org.webrtc): the served library is native Android code that cannot
// load in the JVM. Called members only, plain, enough for the call's signalling to run: the offer
// or answer is a plain SDP written from the tracks, each m-line gets one host candidate, and a
// remote description with m-lines is reported as a remote stream.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fakes the WebRTC peer connection's offer, answer and candidate exchange in memory, with no media
 * or network.
 */
public class PeerConnection {
    public static class IceServer {
        public final List<String> urls;

        IceServer(List<String> urls) {
            this.urls = urls;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;

            Builder(String url) {
                this.url = url;
            }

            public IceServer createIceServer() {
                return new IceServer(Collections.singletonList(url));
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);
    }

    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private SessionDescription remoteDescription;

    /**
     * The configuration, ICE servers included, is ignored here, whereas the real engine gathers
     * candidates through those servers.
     */
    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
    }

    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        tracks.add(track);
    }

    /**
     * Calls back at once on the caller's thread, while the real engine answers asynchronously on
     * its signalling thread.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) sdpObserver.onCreateFailure("no remote offer");
        else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        sdpObserver.onSetSuccess();
        // One loopback host candidate per track, sent synchronously, replaces the real engine's
        // asynchronous gathering.
        for (int i = 0; i < tracks.size(); i++) {
            observer.onIceCandidate(new IceCandidate(String.valueOf(i), i,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + i) + " typ host"));
        }
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        MediaStream stream = new MediaStream();
        for (String line : sdp.description.split("\r?\n")) {
            if (line.startsWith("m=audio")) stream.audioTracks.add(new AudioTrack("remote-audio"));
            if (line.startsWith("m=video")) stream.videoTracks.add(new VideoTrack("remote-video"));
        }
        if (!stream.audioTracks.isEmpty() || !stream.videoTracks.isEmpty()) observer.onAddStream(stream);
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteDescription != null;
    }

    public void close() {
        tracks.clear();
    }

    private String writeSdp() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.identityHashCode(this)
                + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (int i = 0; i < tracks.size(); i++) {
            MediaStreamTrack track = tracks.get(i);
            boolean audio = "audio".equals(track.kind());
            sdp.append("m=").append(track.kind()).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111" : "96")
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(i)
                    .append("\r\na=sendrecv\r\na=msid:ARDAMS ").append(track.id())
                    .append("\r\na=rtpmap:").append(audio ? "111 opus/48000/2" : "96 VP8/90000").append("\r\n");
        }
        return sdp.toString();
    }
}
