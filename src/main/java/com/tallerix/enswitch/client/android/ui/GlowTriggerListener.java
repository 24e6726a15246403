/*
 * Handles the incoming-call glow pad. On a trigger it stops the pending ping messages, then either
 * answers through the activity's SIP service or finishes the activity. The other callbacks do
 * nothing.
 */
package com.tallerix.enswitch.client.android.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import net.frakbot.glowpadbackport.GlowPadView;

class GlowTriggerListener implements GlowPadView.OnTriggerListener {
	
	final SIPActivity activity;
	final Handler handler;
	GlowTriggerListener(SIPActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onFinishFinalAnimation() {
		
	}

	@Override
	public void onGrabbed(View arg0, int arg1) {
		
	}

	@Override
	public void onGrabbedStateChange(View arg0, int arg1) {
		
	}

	@Override
	public void onReleased(View arg0, int arg1) {
	}

	@Override
	public void onTrigger(View v, int target) {
		// Removing what-0 messages ends a self-reposting ping loop such as GlowPingHandler's. A
		// target other than 0 or 2 still stops the pinging, but nothing else happens.
		handler.removeMessages(0);
		// target 0 answers the call, target 2 hangs up
		if(target == 0) {
			Log.d("EnswitchClient", "SIPActivity.answerKey");
			activity.sipService.answerCall();
		} else if(target == 2) {
			Log.d("EnswitchClient", "SIPActivity.hangupKey");
			activity.finish();
		}
		
	}

}
