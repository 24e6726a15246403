package com.tallerix.enswitch.client.android.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.tasks.ServerTask;
import com.tallerix.enswitch.client.android.util.DeviceIdUtil;
import com.tallerix.enswitch.client.android.util.MessageHelper;
import com.tallerix.enswitch.client.android.util.NotificationHelper;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Owns the SIP manager, the one profile and a single activeCall, so only one call is tracked at a
 * time.
 */
public class SIPService extends Service {
	/**
	 * Set on the first start command that launches SipStartTask. Later starts dispatch call
	 * intents directly and never open SIP again.
	 */
	private boolean threadStarted = false;

	private static String ACTION_INCOMING_CALL = "com.tallerix.enswitch.client.android.INCOMING_CALL";
	private static String ACTION_OUTGOING_CALL = "com.tallerix.enswitch.client.android.OUTGOING_CALL";
	private static String EXTRA_CNUMBER = "com.tallerix.enswitch.client.android.EXTRA_CNUMBER";

	public SipManager sipManager = null;
	public SipProfile sipProfile = null;
	public SipAudioCall activeCall = null;
	private SipRegistrationListener registrationListener = null;

	/**
	 * Assigned in onCreate. The listeners and openSIP broadcast through it, so it must be set
	 * before any start command.
	 */
	LocalBroadcastManager broadcastManager;

	// Binder given to clients
	public class LocalBinder extends Binder {
		public SIPService getService() {
			// Return this instance so clients can call public methods
			return SIPService.this;
		}
	}

	// Binder is used to bind activities to service
	private final IBinder binder = new LocalBinder();

	// State of phone speaker
	Boolean speakerOn = false;

    // Store service context reference
	Context serviceContext = this;

	// The voip domain
	private String sipDomain = "";

	// Create an intent targeting this service
	static public Intent newIntent(Context context) {
		return new Intent(context, SIPService.class);
	}

    /**
     * Initiate a call outgoing call
     * @param context The context
     * @param cnumber The number to call
     */
	static public void startOutgoingCall(Context context, String cnumber) {
		Intent intent = newIntent(context);
	    intent.setAction(ACTION_OUTGOING_CALL);
		intent.putExtra(EXTRA_CNUMBER, cnumber);
		// startForegroundService obliges the service to call startForeground. initiateCall does
		// that as its first step.
		ContextCompat.startForegroundService(context, intent);
	}

	// Handles an incoming SIP call
	final void handleIncomingCall(Intent intent) {
		// The incoming-call PendingIntent starts this service as a foreground service, so
		// startForeground comes first. Id 134 is shared with outgoing calls.
		startForeground(134,
				NotificationHelper.incomingCallNotification(this.serviceContext));

		Log.d("EnswitchClient", "SIPService.onReceive() SIP incoming call");
		try {
			SipAudioCall.Listener listener = new IncomingCallListener(this);
			// Builds the call from the intent delivered by the PendingIntent made in openSIP.
			// Passing true asks for callbacks on the call's current state right away, so onRinging
			// can fire for a call already ringing.
			activeCall = sipManager.takeAudioCall(intent, null);
			activeCall.setListener(listener, true);
		} catch (Exception e) {
            // Undoes the foreground state and closes any half-taken call so activeCall is left
            // null.
            stopForeground(true);
			Log.d("EnswitchClient", "SIPService.onReceive() Exception: " +
					e.getMessage());
			if (activeCall != null) {
				activeCall.close();
				activeCall = null;
			}
		}
	}

	// Answers an incoming phone call
	public void answerCall() {
		Log.d("EnswitchClient", "SIPService.answerCall()");
		if (this.activeCall != null) {
			try {
				// 30 is the timeout in seconds. Failures are only logged.
				this.activeCall.answerCall(30);
			} catch (SipException e) {
				Log.d("EnswitchClient", "SIPService.answerCall() Exception: " +
						e.getMessage());
			}
		}
	}

    // Initiate an outgoing call
	public void initiateCall(Intent intent) {
        startForeground(134,
                NotificationHelper.outgoingCallNotification(serviceContext));

        String cnumber = intent.getStringExtra(EXTRA_CNUMBER);
		Log.d("EnswitchClient", "SIPService.initiateCall() Initiating call to " + cnumber);
		try {
			SipAudioCall.Listener listener = new OutgoingCallListener(this);
			// Dialed numbers are bare extensions joined to the provisioned domain, e.g. "201" with
			// domain D becomes "201@D".
			String sipURI = cnumber + "@" + this.sipDomain;
			// 60-second timeout. If openSIP never built a profile this throws, and the catch below
			// undoes the foreground state.
			this.activeCall = sipManager.makeAudioCall(this.sipProfile.getUriString(), sipURI,
					listener, 60);
			Intent sipPhoneIntent = new Intent("com.tallerix.enswitch.client.android.SIPPHONE");
			sipPhoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sipPhoneIntent.putExtra("callernumber", cnumber);
			startActivity(sipPhoneIntent);
		} catch (Exception e) {
            stopForeground(true);
			Log.d("EnswitchClient", "SIPService.initiateCall() Exception: " +
					e.getMessage());
			if (this.sipProfile != null) {
				try {
					// A failed call closes the whole profile, so incoming calls stay off until
					// openSIP runs again.
					sipManager.close(this.sipProfile.getUriString());
				} catch (Exception e2) {
					Log.d("EnswitchClient", "SIPService.initiateCall() Exception" +
							e2.getMessage());
					e2.printStackTrace();
				}
			}
			if (activeCall != null) {
				activeCall.close();
				activeCall = null;
			}
		}
	}

	/**
	 * "*" maps to 10, "#" to 11, digits to themselves, e.g. "7" sends 7. Null or other text throws
	 * inside the try, is logged, and sends nothing.
	 */
	public void sendDtmf(String dtmf) {
		Log.d("EnswitchClient", "SIPService.sendDtmf");
		if (activeCall != null) {
			try {
				int code;
				if (dtmf.equals("*"))
					code = 10;
				else
				if (dtmf.equals("#"))
					code = 11;
				else
					code = Integer.parseInt(dtmf);
				activeCall.sendDtmf(code);
			} catch (Exception e) {
				Log.d("EnswitchClient", "SIPService.sendDtmf() Exception: " +
						e.getMessage());
			}
		}
	}

	// Close current SIP profile
	public void closeSIP() {
		Log.e("EnswitchClient", "SIPService.closeSIP()");
		// No manager means openSIP never got past provisioning, so there is nothing to close.
		if (sipManager == null) {
			return;
		}
		try {
			if (sipProfile != null) {
				Log.e("DEVLOG", "UNREGISTERING");
				SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				boolean always = globalPreferences.getBoolean(this.getString(R.string.pref_key_alwayssip), false);
				// Unregister unless the always-on SIP setting is enabled
				if (!always) {
					// An expiry of 0 removes the registration.
					sipManager.register(sipProfile, 0, registrationListener);
				}
				// The profile is closed whether or not it was unregistered.
				sipManager.close(sipProfile.getUriString());
			}
		} catch (Exception e) {
			Log.d("EnswitchClient", "SIPService.closeSIP() Exception: " +
					e.getMessage());
		}
	}

	// Stops a phone call
	public void hangupCall() {
		Log.d("EnswitchClient", "SIPService.hangupCall()");
		if (activeCall != null) {
			try {
				// activeCall is not cleared here. Broadcasting and closing are left to the
				// listener callbacks.
				activeCall.endCall();
			} catch (SipException e) {
				Log.d("EnswitchClient", "SIPService.hangupCall() Exception: " +
						e.getMessage());
			}
		}
	}

	// Puts on hold or off of hold a phone call
	public void holdCall() {
		Log.d("EnswitchClient", "SIPService.holdCall");
		if (activeCall != null) {
			try {
				if (activeCall.isOnHold()) {
					// Both hold and resume use a 30-second timeout.
					activeCall.continueCall(30);
				} else {
					activeCall.holdCall(30);
				}
			} catch (Exception e) {
				Log.d("EnswitchClient", "SIPService.holdCall() Exception: " +
						e.getMessage());
			}
		}
	}

	// Mute / unmute current phone call
	public void muteCall() {
		Log.d("EnswitchClient", "SIPService.muteCall");
		if (activeCall != null) {
			try {
				activeCall.toggleMute();
			} catch (Exception e) {
				Log.d("EnswitchClient", "SIPService.muteCall() Exception: " +
						e.getMessage());
			}
		}
	}

	// Provisions the SIP account from the server, builds the SIP profile
    // and opens it for incoming calls with a registration listener
	public void openSIP() {
		// sendRequest returns the document synchronously, so this blocks. It is called from
		// SipStartTask's thread.
		String sipMac = DeviceIdUtil.getProvisioningId(this.serviceContext);
		ServerTask st = new ServerTask(this.serviceContext, "provision/android/");
		st.addParam("mac", sipMac);
		Document doc = st.sendRequest();

		// A true result here marks an error response. This runs off the main thread, so the toast
		// is posted to the main looper.
		if (MessageHelper.checkResponse(this.serviceContext, doc, false)) {
			// Server error, need to notify user
			Element action = (Element) doc.getElementsByTagName("action").item(0);

			String message;
			try {
				message = action.getAttribute("message");
			} catch (Exception e) {
				Log.d("EnswitchClient", "SIPService.openSIP() Message error: " + e.getMessage());
				message = "Server error";
			}
			Log.d("EnswitchClient", "SIPService.openSIP() Server error: " + message);
			Handler uiHandler = new Handler( Looper.getMainLooper());
			uiHandler.post(new ToastRunnable(this, message));
			// The toast shows the bare server message. Only the broadcast carries the
			// contact-admin text.
			message += ". " + this.serviceContext.getString(R.string.sip_contact_admin);

			Intent errorIntent = new Intent("SIPSERVER");
			errorIntent.putExtra("message", message);
			this.broadcastManager.sendBroadcast(errorIntent);
			return;
		}

		Element account = (Element) doc.getElementsByTagName("account").item(0);

		// If results will be empty since account is null, they will result in a call failure
    	String username = "", password = "", port = "", transport = "", callerName = "";
		if (account != null) {
			// Store the account server. Needed to know when calling out numeric extensions
			this.sipDomain = account.getAttribute("server");
			username = account.getAttribute("username");
			password = account.getAttribute("password");
			port = account.getAttribute("port");
			transport = account.getAttribute("transport");
			callerName = account.getAttribute("callername");
		}
		Log.d("EnswitchClient", "SIPService.openSIP() Provisioned phone " + sipMac + " with domain " + this.sipDomain + ", username " + username +
            ", password " + (password.length() != 0 ? "****" : "") + ", port " + port + ", transport " + transport + ", callername " + callerName);

		// Without domain, username and password no profile is built, and any earlier profile is
		// left untouched.
		if (this.sipDomain.length() == 0 || username.length() == 0 || password.length() == 0) {
			return;
		}

		// Initialize the sip manager instance
		if (sipManager == null) {
			sipManager = SipManager.newInstance(this);
		}
		// If a profile is already set, close it before opening a new one
		if (sipProfile != null) {
			// Closing the old profile may unregister it, depending on the always-on setting.
			closeSIP();
		}
		try {
            SipProfile.Builder profileBuilder = new SipProfile.Builder(username, this.sipDomain);
			profileBuilder.setPassword(password);
			// Empty port, transport or name keep the builder defaults. The port must be a decimal
			// number.
			if (!port.equals(""))
				profileBuilder.setPort(Integer.parseInt(port));
			if (!transport.equals(""))
				profileBuilder.setProtocol(transport);
			if (!callerName.equals(""))
				profileBuilder.setDisplayName(callerName);
			sipProfile = profileBuilder.build();

			Intent i = newIntent(this.serviceContext);
	    	i.setAction(ACTION_INCOMING_CALL);
	    	// Incoming calls start this service with ACTION_INCOMING_CALL, which onStartCommand
	    	// routes to handleIncomingCall.
	    	PendingIntent pi = PendingIntentCompat.getForegroundPendingIntent(this, 0, i, Intent.FILL_IN_DATA);
	    	sipManager.open(sipProfile, pi, null);

	    	// Kept in a field so closeSIP can pass it when unregistering.
	    	registrationListener = new SipRegistrationCallback(this);
	    	sipManager.setRegistrationListener(sipProfile.getUriString(), registrationListener);
		} catch (ParseException e) {
			Log.d("EnswitchClient", "SIPService.openSIP() Parse exception: " +
					e.getMessage());
		} catch (SipException e) {
			Log.d("EnswitchClient", "SIPService.openSIP() SIP exception: " +
					e.getMessage());
		}
	}

	// Near duplicate of stopSelf() But this version helps trace activity in the log
	public void quit() {
		Log.d("EnswitchClient", "SIPService.quit()");
		stopSelf();
	}

	// Toggles speaker phone for current phone call
	public void toggleSpeaker() {
		Log.d("EnswitchClient", "SIPService.speakerCall");
		if (activeCall != null) {
			try {
				if (speakerOn) {
					activeCall.setSpeakerMode(false);
					speakerOn = false;
				} else {
					activeCall.setSpeakerMode(true);
					speakerOn = true;
				}
			} catch (Exception e) {
				Log.d("EnswitchClient", "SIPService.speakerCall() Exception: " +
						e.getMessage());
			}
		}
	}

	// Bind activities to service
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("EnswitchClient", "SIPService.onBind()");
		return binder;
	}

	// On create of SIP service
	@Override
	public void onCreate() {
		Log.d("EnswitchClient", "SIPService.onCreate()");
		super.onCreate();
		// Set here so it exists before onStartCommand runs.
		this.broadcastManager = LocalBroadcastManager.getInstance(this.serviceContext);
	}

	// On destroy or stop of SIP service
	@Override
	public void onDestroy() {
		Log.d("EnswitchClient", "SIPService.onDestroy()");

		// Close sip connection
		closeSIP();

		super.onDestroy();
	}

	// On start of SIP service, dispatch call intents or start the SIP setup thread
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts a sticky service. There is no call to
		// dispatch, and threadStarted stays false.
		if (intent == null) {
			return START_STICKY;
		}
		boolean incomingCall = ACTION_INCOMING_CALL.equals(intent.getAction());
		boolean outgoingCall = ACTION_OUTGOING_CALL.equals(intent.getAction());

		// If thread has already started, don't restart thread
		if (this.threadStarted) {
            // SIP was already opened on the first start, so calls are handled here on the main
            // thread.
            if (incomingCall) {
                handleIncomingCall(intent);
            }  else if (outgoingCall) {
                initiateCall(intent);
            }
			return START_STICKY;
		}

		// Check preferences to make sure service should be running
		SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean useSip = globalPreferences.getBoolean(this.getString(R.string.pref_key_usesip), false);
		if (!useSip) {
			// With SIP disabled the service stops and is not restarted.
			stopSelf();
			return START_NOT_STICKY;
		}

		// The incoming flag is passed as startCall. Only one of the two flags can be true, since
		// both come from the same action.
		SipStartTask sst = new SipStartTask(this, incomingCall, intent, outgoingCall);
		Thread st = new Thread(sst);
		st.start();
		this.threadStarted = true;
		return START_STICKY;
	}
}
