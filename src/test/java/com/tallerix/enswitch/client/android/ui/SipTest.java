package com.tallerix.enswitch.client.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.sip.SipAudioCall;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import com.tallerix.enswitch.client.android.AppTestCase;
import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.services.SIPService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Exercises SIP registration and outgoing and incoming calls through SIPService and SIPActivity.
 */
public class SipTest extends AppTestCase {
    @Before
    public void device() {
        // the device's part: its id, and sounds that play
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Every media source reports a length of 1000 ms and no preparation delay, so the ringtone
        // can start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        configure().putBoolean("usesip", true).commit();
    }

    /** Hands the service the starts the app asked for, as the platform would. */
    private void deliverStart() {
        // Robolectric only records startService calls. This hands each queued start to sipService
        // until none is left.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            sipService.onStartCommand(start, 0, 1);
        }
    }

    private void startRegistered() {
        app.startService(SIPService.newIntent(app));
        deliverStart();
        // Registration completes later, so this waits for its log line.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> "SIPService.openSIP() Registered".equals(log.msg)));
    }

    private SIPActivity sipScreen() throws Exception {
        // The call screen must be the next activity started; any other activity fails the test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SIPActivity.class, resolve(intent));
        SIPActivity screen = Robolectric.buildActivity(SIPActivity.class, intent).setup().get();
        // The callerid view may not exist right after setup, so this waits for it.
        waitFor(() -> screen.findViewById(R.id.callerid) != null);
        return screen;
    }

    private static String shown(SIPActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void startingTheServiceRegistersTheProvisionedAccount() {
        Robolectric.buildActivity(MainActivity.class).setup();
        deliverStart();
        waitForToast(text(R.string.sip_registered));
        // The device's ANDROID_ID reaches the server as the mac parameter of the first request.
        assertEquals("0123456789abcdef", server.requests.get(0).get("mac"));
        // The default port 5060 and UDP add nothing to the URI.
        assertEquals("sip:1001@sip.enswitch.example", sipService.sipProfile.getUriString());
        assertEquals("Alice", sipService.sipProfile.getDisplayName());
    }

    @Test
    public void unknownDeviceGetsTheServersMessage() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "feedface");
        Robolectric.buildActivity(MainActivity.class).setup();
        deliverStart();
        waitForToast("Unknown account feedface. " + text(R.string.sip_contact_admin));
        // A rejected device leaves no profile.
        assertEquals(null, sipService.sipProfile);
    }

    @Test
    public void sipOffStopsTheServiceAndAlwaysOnKeepsIt() {
        prefs.edit().putBoolean("usesip", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        deliverStart();
        // With usesip off, the service stops itself once its start arrives.
        assertTrue(shadowOf(sipService).isStoppedBySelf());

        SIPService kept = Robolectric.buildService(SIPService.class).create().get();
        // Binds to SIPService now go to kept, so whatever the activity does to the service on
        // destroy shows on kept.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SIPService.class), kept.onBind(null));
        prefs.edit().putBoolean("alwayssip", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // With alwayssip on, destroying the activity must not stop the service.
        assertFalse(shadowOf(kept).isStoppedBySelf());
    }

    /** Dials from the call screen in SIP mode; returns the SIP screen showing the call. */
    private SIPActivity dial() throws Exception {
        startRegistered();
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        // In SIP mode the call screen hides its overflow menu, and dialling waits until it has.
        waitFor(() -> call.findViewById(R.id.overflow_menu).getVisibility() == View.GONE);
        press(call, "5", "5", "5", "0", "1", "0", "0");
        call.findViewById(R.id.call).performClick();
        // The call button asks for a service start, which must be handed over before the SIP
        // screen opens.
        deliverStart();
        return sipScreen();
    }

    @Test
    public void outgoingCallIsAnsweredAndControlled() throws Exception {
        SIPActivity screen = dial();
        assertEquals(text(R.string.call_status_dialing), shown(screen, R.id.status));
        assertEquals("5550100", shown(screen, R.id.callerid));
        // Hold stays disabled until the far end answers.
        assertFalse(screen.findViewById(R.id.hold).isEnabled());
        // Ringback plays while dialling.
        assertTrue(shadowOf(screen.ringtonePlayer).isReallyPlaying());
        SipAudioCall call = sipService.activeCall;

        call.farEndAnswers();
        waitFor(() -> shown(screen, R.id.status).equals(text(R.string.call_status_active)));
        assertTrue(screen.findViewById(R.id.hold).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timer).getVisibility());

        screen.findViewById(R.id.hold).performClick();
        screen.findViewById(R.id.mute).performClick();
        screen.findViewById(R.id.speaker).performClick();
        // Each button toggles both the call's state and its own selected state.
        assertTrue(call.isOnHold() && screen.findViewById(R.id.hold).isSelected());
        assertTrue(call.isMuted() && screen.findViewById(R.id.mute).isSelected());
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn()
                && screen.findViewById(R.id.speaker).isSelected());
        screen.findViewById(R.id.hold).performClick();
        assertFalse(call.isOnHold() || screen.findViewById(R.id.hold).isSelected());
        // Keypad presses reach the call as DTMF in the order pressed.
        press(screen, "1", "2", "*", "#");
        assertEquals("12*#", call.farEndDtmf());

        ArrayList<View> hangup = new ArrayList<>();
        // The hang-up button is found by its content description.
        screen.getWindow().getDecorView().findViewsWithText(hangup, text(R.string.hangup), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        hangup.get(0).performClick();
        // The screen finishes on the click itself, before the toast appears.
        assertTrue(screen.isFinishing());
        waitForToast(text(R.string.call_hangup));
    }

    @Test
    public void busyFailedOrHungUpCallsCloseTheScreen() throws Exception {
        // Each dial() registers again and opens a fresh screen on the same sipService.
        SIPActivity busy = dial();
        sipService.activeCall.farEndBusy();
        waitForToast(text(R.string.dest_busy));
        assertTrue(busy.isFinishing());

        SIPActivity failed = dial();
        sipService.activeCall.farEndFails(-1, "network down");
        waitForToast(text(R.string.dest_error));
        assertTrue(failed.isFinishing());

        SIPActivity hungUp = dial();
        sipService.activeCall.farEndAnswers();
        // The hang-up comes after an answer, so it ends an active call.
        sipService.activeCall.farEndHangsUp();
        waitForToast(text(R.string.call_hangup));
        assertTrue(hungUp.isFinishing());
    }

    private SIPActivity ring() throws Exception {
        startRegistered();
        // The far end calls the registered profile's URI as 5557777, with the display name Bob.
        sipService.sipManager.ringFromFarEnd(sipService.sipProfile.getUriString(), "5557777", "sip.enswitch.example", "Bob");
        deliverStart();
        SIPActivity screen = sipScreen();
        // The display name is shown above the number.
        assertEquals("Bob\n5557777", shown(screen, R.id.callerid));
        return screen;
    }

    private static void drag(View pad, float dx) {
        long now = SystemClock.uptimeMillis();
        // Presses at (300, 300) and lifts 100 ms later, dx pixels to the side. The tests drag
        // right to answer and left to decline.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
    }

    @Test
    public void incomingCallIsAnsweredOrDeclinedOnTheGlowPad() throws Exception {
        SIPActivity answered = ring();
        drag(answered.findViewById(R.id.glow_pad), 400);
        // The status view may not exist right after answering, so this waits for it.
        waitFor(() -> answered.findViewById(R.id.status) != null
                && shown(answered, R.id.status).equals(text(R.string.call_status_active)));

        SIPActivity declined = ring();
        drag(declined.findViewById(R.id.glow_pad), -400);
        // Declining finishes the screen at once, without waiting.
        assertTrue(declined.isFinishing());
    }
}
