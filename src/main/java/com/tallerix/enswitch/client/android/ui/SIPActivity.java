/*
 * Shows a single SIP call, incoming or outgoing, and passes the user's button presses to
 * SIPService. onCreate binds the service and registers local broadcast receivers for answer, busy,
 * error and hangup events. It then picks a layout. An incoming call gets a glow pad plus a
 * ringtone or vibration chosen by the ringer mode. An outgoing call gets a pulsing dialing status
 * and a looping ringing tone. onDestroy undoes these steps: it stops sound and vibration,
 * unregisters the receivers, hangs up and unbinds.
 */
package com.tallerix.enswitch.client.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.services.SIPService;

import net.frakbot.glowpadbackport.GlowPadView;

public class SIPActivity extends android.support.v7.app.AppCompatActivity {
	SIPService sipService;
	
    public SipManager sipManager = null;
    public SipProfile sipProfile = null;
    public SipAudioCall sipAudioCall = null;
    
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * These flags hold the local on/off state of the three toggle keys. Each key flips its flag,
	 * marks its button selected to match, and calls the matching service method.
	 */
	Boolean held = false;
	Boolean muted = false;
	Boolean speakerOn = false;
	
	MediaPlayer ringtonePlayer = null;
	Vibrator vibrator = null;

	Chronometer callTimer = null;
	
	/**
	 * The caller label is built in onCreate. It is the name and number on two lines, or the number
	 * alone, or the unknown-party string.
	 */
	String callerText = "";
	
	private ServiceConnection serviceConnection = new SipServiceConnection(this);
	
	/**
	 * Pulses a view by fading its alpha between 0.5 and 1.0, 700 ms each way, with no end. One
	 * full cycle takes 1.4 s.
	 */
	void startPulse(View statusItem) {
		Animation fadeAnim = new AlphaAnimation(0.5f, 1.0f);
		fadeAnim.setDuration(700);
		fadeAnim.setRepeatMode(AlphaAnimation.REVERSE);
		fadeAnim.setRepeatCount(AlphaAnimation.INFINITE);
		statusItem.startAnimation(fadeAnim);
	}
	
	/**
	 * Enables or disables hold, mute and speaker together. An outgoing call starts with them
	 * disabled while it is dialing.
	 */
	void setCallControlsEnabled(boolean enabled) {
		findViewById(R.id.hold).setEnabled(enabled); 
		findViewById(R.id.mute).setEnabled(enabled);
		findViewById(R.id.speaker).setEnabled(enabled);
	}
	
	final public BroadcastReceiver answerReceiver = new AnswerReceiver(this);
	private final BroadcastReceiver busyReceiver = new BusyReceiver(this);
	private final BroadcastReceiver errorReceiver = new ErrorReceiver(this);
	private final BroadcastReceiver hangupReceiver = new HangupReceiver(this);
	
	/**
	 * finish() leads to onDestroy, which calls hangupCall once more as part of its cleanup.
	 */
	public void hangupKey(View view) {
		Log.d("EnswitchClient", "SIPActivity.hangupKey");
    	sipService.hangupCall();
        finish();
	}
	
	public void speakerKey(View view) {
		Log.d("EnswitchClient", "SIPActivity.speakerKey");
		speakerOn = !speakerOn;
		
		ImageButton buttonObj = (ImageButton) view;
		buttonObj.setSelected(speakerOn);
		sipService.toggleSpeaker();
	}
	
	public void muteKey(View view) {
		Log.d("EnswitchClient", "SIPActivity.muteKey");
		muted = !muted;
		
		ImageButton buttonObj = (ImageButton) view;
		buttonObj.setSelected(muted);
		sipService.muteCall();
	}
	
	public void holdKey(View view) {
		Log.d("EnswitchClient", "SIPActivity.holdKey");
		held = !held;
		
		ImageButton buttonObj = (ImageButton) view;
		buttonObj.setSelected(held);
		sipService.holdCall();
	}
	
	/**
	 * The DTMF digit is read from the button's own label, so each dial-pad button's text must be
	 * the character to send.
	 */
	public void onDigitClick(View view) {
		String digit = ((Button) view).getText().toString();
		Log.d("EnswitchClient", "SIPActivity.dtmfKey: " + digit);
		
		sipService.sendDtmf(digit);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        
        // BIND_AUTO_CREATE creates the service if it is not running. The binding is released by
        // unbindService in onDestroy.
        Intent intent = SIPService.newIntent(this);
    	bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        
        /* Register on-the-fly receivers */
        broadcastManager.registerReceiver(answerReceiver, new IntentFilter("SIPANSWER"));
        // Each action string must match the one the sender broadcasts through
        // LocalBroadcastManager. Every receiver registered here is unregistered in onDestroy.
        broadcastManager.registerReceiver(busyReceiver, new IntentFilter("SIPBUSY"));
        broadcastManager.registerReceiver(errorReceiver, new IntentFilter("SIPERROR"));
        broadcastManager.registerReceiver(hangupReceiver, new IntentFilter("SIPHANGUP"));
        
        Intent receivedIntent = getIntent();
        
        Boolean incoming = false;
        
        String calleridname = null;
        String calleridnum = null;
        
        // Without an intent the call is treated as outgoing with no caller details.
        if (receivedIntent != null) {
        	incoming = receivedIntent.getBooleanExtra("incoming", false);
        	
        	calleridname = receivedIntent.getStringExtra("callername");
        	calleridnum = receivedIntent.getStringExtra("callernumber");
        }
        
        // For name "Reception" and number "200" the text becomes "Reception\n200". A name with no
        // number gives the name plus a trailing newline. With neither, the text is the
        // unknown-party string.
        callerText = calleridnum;
        
        if (callerText == null)
        	callerText = "";
        
        if (calleridname != null && !calleridname.equals("")) {
        	callerText = calleridname + "\n" + callerText;
        }
        	
        if (callerText.equals("")) {
        	callerText = getString(R.string.party_unknown);
        }
        
        if (incoming) {
        	setContentView(R.layout.sip_incoming);
        	
            // Look up the GlowPadView and add a trigger listener to the view
            final GlowPadView glowPadView = (GlowPadView) findViewById(R.id.glow_pad);
            // The handler is built with the glow pad, sent a first empty message here, and shared
            // with the trigger listener.
            final Handler handler = new GlowPingHandler(this, glowPadView);
            handler.sendEmptyMessage(0);
            glowPadView.setOnTriggerListener(new GlowTriggerListener(this, handler));
            
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            
            switch(audioManager.getRingerMode()){
            	case AudioManager.RINGER_MODE_NORMAL:
            		/* Play default ringtone */
    	        	ringtonePlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
    	        	ringtonePlayer.setLooping(true);
    	        	ringtonePlayer.start();
    	        	break;
    	        	
            	case AudioManager.RINGER_MODE_SILENT:
            		/* Pass */
            		break;
            		
            	case AudioManager.RINGER_MODE_VIBRATE:
            		/* Trigger continuous vibration */
            		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            		
            		// When the device has no vibrator the field is set back to null, so onDestroy
            		// skips the cancel.
            		if (vibrator.hasVibrator()) {
            			// The pattern has no delay, vibrates for 3000 ms and pauses for 1000 ms.
            			// Repeat index 0 loops it every 4 s until onDestroy cancels it.
            			vibrator.vibrate(new long[] { 0, 3000, 1000 }, 0);
            		} else {
            			/* Can't vibrate */
            			vibrator = null;
            		}
            		
            		break;
            }            
    	} else {
    		setContentView(R.layout.sip_calling);
	    	
			TextView statusItem = (TextView) findViewById(R.id.status);
		    statusItem.setText(R.string.call_status_dialing);
			startPulse(statusItem);
			
			setCallControlsEnabled(false);
			
			/* Play ringing tone */
			ringtonePlayer = MediaPlayer.create(this, R.raw.ringing);
			ringtonePlayer.setLooping(true);
        	ringtonePlayer.start();
    	}
                
        // Both layouts must contain a view with the callerid id, because this lookup runs after
        // either branch.
        TextView callerTextView = (TextView) findViewById(R.id.callerid);
        callerTextView.setText(callerText);
    }
    
    @Override
    public void onBackPressed() {
    	Log.d("EnswitchClient", "SIPActivity.onBackPressed()");
    	
        super.onBackPressed();
        
        finish();
    }
    
    @Override
    public void onDestroy() {
    	Log.d("EnswitchClient", "SIPActivity.onDestroy()");
    	
    	// Incoming calls in silent or vibrate mode never create a player, hence the null check.
    	if (ringtonePlayer != null) {
    		ringtonePlayer.stop();
    		ringtonePlayer.release();
    		ringtonePlayer = null;
    	}
    	
    	if (vibrator != null) {
    		vibrator.cancel();
    		
    		vibrator = null;
    	}
    	
        // Without these calls the broadcast manager would keep delivering events to the destroyed
        // activity.
        broadcastManager.unregisterReceiver(answerReceiver);
        broadcastManager.unregisterReceiver(busyReceiver);
        broadcastManager.unregisterReceiver(errorReceiver);
        broadcastManager.unregisterReceiver(hangupReceiver);
    	
    	/* Ensure the call is ended */
    	sipService.hangupCall();
    	
    	// The hangup above runs while the service is still bound.
    	unbindService(serviceConnection);
    	
    	super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
