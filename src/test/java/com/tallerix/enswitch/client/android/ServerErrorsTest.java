/*
 * Tests the messages shown when loading the phones list fails. load() clears the fetch time and
 * the last toast, starts PhonesActivity and returns the toast the load shows. Missing url,
 * username and password are named in that order without any request sent. A wrong password, a URL
 * that returns non-API content and a stopped server each give their own message.
 */
package com.tallerix.enswitch.client.android;

import static org.junit.Assert.assertEquals;

import com.tallerix.enswitch.client.android.ui.PhonesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ServerErrorsTest extends AppTestCase {
    /** Loads the phones list with the settings as they are; returns the toast the user sees. */
    private String load() {
        // Clearing the fetch time makes each load fetch again rather than reuse the previous
        // result.
        PhonesActivity.resetFetchTime();
        ShadowToast.reset();
        Robolectric.buildActivity(PhonesActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void missingSettingsAreNamed() {
        assertEquals(text(R.string.no_server_url), load());
        prefs.edit().putString("url", server.url()).commit();
        assertEquals(text(R.string.no_server_username), load());
        prefs.edit().putString("username", "alice").commit();
        assertEquals(text(R.string.no_server_password), load());
        // The settings checks happen before any request, so the server saw none.
        assertEquals(0, server.requests.size());
    }

    @Test
    public void refusedUnreadableOrUnreachableServerIsTold() {
        configure().putString("password", "wrong").commit();
        assertEquals(text(R.string.server_authentication_refused), load());

        configure().putString("url", server.url() + "web/").commit();
        // The invalid-response message is followed by a space and further detail, so only its
        // start is compared.
        assertEquals(true, load().startsWith(text(R.string.server_response_invalid) + " "));

        configure();
        server.stop();
        assertEquals(text(R.string.server_unable_to_connect), load());
    }
}
