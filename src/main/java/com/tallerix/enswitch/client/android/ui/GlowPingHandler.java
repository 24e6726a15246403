/*
 * Pings the glow pad on every message it gets and posts message 0 again after 500 ms.
 */
package com.tallerix.enswitch.client.android.ui;

import android.os.Handler;
import android.os.Message;

import net.frakbot.glowpadbackport.GlowPadView;

class GlowPingHandler extends Handler {
	
	final SIPActivity activity;
	final GlowPadView glowPad;
	
	GlowPingHandler(SIPActivity activity, GlowPadView glowPad) {
		this.activity = activity;
		this.glowPad = glowPad;
	}

	@Override
	public void handleMessage(Message msg) {
		glowPad.ping();
		// Re-posting keeps the pinging going until someone removes the what-0 messages.
		sendEmptyMessageDelayed(0, 500);
	}
}
