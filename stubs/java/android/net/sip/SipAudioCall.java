/* Stand-in for the device's SIP stack (android.net.sip, absent from Robolectric's Android): a call and its state.
   There is no SIP network here: the methods marked "far end" below are the other party's part. */
package android.net.sip;

import android.content.Context;
import android.media.AudioManager;

public class SipAudioCall {
    public static class Listener {
        public void onRinging(SipAudioCall call, SipProfile caller) {
            onChanged(call);
        }

        public void onCallEstablished(SipAudioCall call) {
            onChanged(call);
        }

        public void onCallEnded(SipAudioCall call) {
            onChanged(call);
        }

        public void onCallBusy(SipAudioCall call) {
            onChanged(call);
        }

        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        }

        public void onChanged(SipAudioCall call) {
        }
    }

    private final AudioManager audioManager;
    private final SipProfile peerProfile;
    private Listener listener;
    private boolean ringing;
    private boolean inCall;
    private boolean ended;
    private boolean onHold;
    private boolean muted;
    private final StringBuilder dtmf = new StringBuilder();

    SipAudioCall(Context context, SipProfile peerProfile, boolean incoming) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.peerProfile = peerProfile;
        this.ringing = incoming;
    }

    public void setListener(Listener listener, boolean callbackImmediately) {
        this.listener = listener;
        if (callbackImmediately && ringing && listener != null) {
            listener.onRinging(this, peerProfile);
        }
    }

    public void answerCall(int timeout) throws SipException {
        if (!ringing) {
            throw new SipException("no incoming call to answer");
        }
        ringing = false;
        establish();
    }

    public void endCall() throws SipException {
        if (!ended) {
            ended = true;
            inCall = ringing = false;
            listener.onCallEnded(this);
        }
    }

    public void close() {
        ended = true;
        inCall = ringing = false;
    }

    public void startAudio() {
        // no audio path here: the call's state is all there is
    }

    public boolean isOnHold() {
        return onHold;
    }

    public void holdCall(int timeout) throws SipException {
        checkInCall();
        onHold = true;
    }

    public void continueCall(int timeout) throws SipException {
        checkInCall();
        onHold = false;
    }

    public boolean isMuted() {
        return muted;
    }

    public void toggleMute() {
        muted = !muted;
    }

    public void setSpeakerMode(boolean speakerMode) {
        audioManager.setSpeakerphoneOn(speakerMode);
    }

    public void sendDtmf(int code) {
        if (inCall) {
            dtmf.append("0123456789*#ABCD".charAt(code));
        }
    }

    private void checkInCall() throws SipException {
        if (!inCall) {
            throw new SipException("not in a call");
        }
    }

    private void establish() {
        inCall = true;
        listener.onCallEstablished(this);
    }

    /** Far end: the called party answers. */
    public void farEndAnswers() {
        establish();
    }

    /** Far end: the called party is busy, which ends the call. */
    public void farEndBusy() {
        ended = true;
        listener.onCallBusy(this);
    }

    /** Far end: the other party hangs up. */
    public void farEndHangsUp() throws SipException {
        endCall();
    }

    /** Far end: the call fails in the network. */
    public void farEndFails(int errorCode, String errorMessage) {
        ended = true;
        inCall = false;
        listener.onError(this, errorCode, errorMessage);
    }

    /** Far end: the DTMF digits that reached the other party. */
    public String farEndDtmf() {
        return dtmf.toString();
    }
}
