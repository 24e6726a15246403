/* Stand-in for the device's SIP stack (android.net.sip, absent from Robolectric's Android): opens profiles,
   registers them and makes or takes their calls. There is no SIP network here: ringFromFarEnd, marked below,
   is the far end's part. */
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class SipManager {
    private static final String EXTRA_LOCAL = "android.net.sip.local";
    private static final String EXTRA_CALLER = "android.net.sip.caller";
    private static final String EXTRA_CALLER_DOMAIN = "android.net.sip.caller_domain";
    private static final String EXTRA_CALLER_NAME = "android.net.sip.caller_name";

    private final Context context;
    private final Map<String, SipProfile> profiles = new HashMap<>();
    private final Map<String, PendingIntent> incomingCallIntents = new HashMap<>();
    private final Map<String, Long> registrations = new HashMap<>();

    private SipManager(Context context) {
        this.context = context;
    }

    public static SipManager newInstance(Context context) {
        return new SipManager(context);
    }

    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent, SipRegistrationListener listener)
            throws SipException {
        String uri = localProfile.getUriString();
        profiles.put(uri, localProfile);
        incomingCallIntents.put(uri, incomingCallPendingIntent);
        register(localProfile, 3600, listener);
    }

    public void register(SipProfile localProfile, int expiryTime, SipRegistrationListener listener) throws SipException {
        String uri = localProfile.getUriString();
        // Registration here always succeeds at once, and both listener methods run on the caller's
        // thread before register returns, whereas the framework registers with the SIP server
        // asynchronously and can report a failure instead.
        long expiry = expiryTime == 0 ? 0 : System.currentTimeMillis() + expiryTime * 1000L;
        registrations.put(uri, expiry);
        if (listener != null) {
            listener.onRegistering(uri);
            listener.onRegistrationDone(uri, expiry);
        }
    }

    public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener) throws SipException {
        Long expiry = registrations.get(localProfileUri);
        if (expiry == null) {
            throw new SipException("profile not opened: " + localProfileUri);
        }
        listener.onRegistering(localProfileUri);
        listener.onRegistrationDone(localProfileUri, expiry);
    }

    public void close(String localProfileUri) throws SipException {
        profiles.remove(localProfileUri);
        incomingCallIntents.remove(localProfileUri);
        registrations.remove(localProfileUri);
    }

    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri, SipAudioCall.Listener listener,
                                      int timeout) throws SipException {
        SipProfile local = profiles.get(localProfileUri);
        if (local == null) {
            throw new SipException("profile not opened: " + localProfileUri);
        }
        String[] peer = peerProfileUri.replaceFirst("^sip:", "").split("@", 2);
        try {
            // No call is placed here, unlike the framework, which starts dialling: the returned
            // call stays unanswered until farEndAnswers or farEndBusy is called on it.
            SipAudioCall call = new SipAudioCall(context,
                    new SipProfile.Builder(peer[0], peer.length > 1 ? peer[1] : local.getSipDomain()).build(), false);
            call.setListener(listener, false);
            return call;
        } catch (ParseException e) {
            throw new SipException("invalid peer: " + peerProfileUri);
        }
    }

    public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener) throws SipException {
        String caller = incomingCallIntent.getStringExtra(EXTRA_CALLER);
        if (caller == null || !profiles.containsKey(incomingCallIntent.getStringExtra(EXTRA_LOCAL))) {
            throw new SipException("not an incoming call for an open profile");
        }
        try {
            SipProfile peer = new SipProfile.Builder(caller, incomingCallIntent.getStringExtra(EXTRA_CALLER_DOMAIN))
                    .setDisplayName(incomingCallIntent.getStringExtra(EXTRA_CALLER_NAME)).build();
            SipAudioCall call = new SipAudioCall(context, peer, true);
            call.setListener(listener, false);
            return call;
        } catch (ParseException e) {
            throw new SipException("invalid caller: " + caller);
        }
    }

    /** Stand-in only, the far end's part: a caller rings the opened profile, which sends its incoming-call intent. */
    public void ringFromFarEnd(String localProfileUri, String callerUserName, String callerDomain, String callerName)
            throws PendingIntent.CanceledException {
        Intent fillIn = new Intent();
        fillIn.putExtra(EXTRA_LOCAL, localProfileUri);
        fillIn.putExtra(EXTRA_CALLER, callerUserName);
        fillIn.putExtra(EXTRA_CALLER_DOMAIN, callerDomain);
        fillIn.putExtra(EXTRA_CALLER_NAME, callerName);
        incomingCallIntents.get(localProfileUri).send(context, 0, fillIn);
    }
}
