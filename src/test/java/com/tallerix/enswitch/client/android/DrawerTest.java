/*
 * Tests the navigation drawer that the app's screens share. tap() opens it with the toolbar's
 * ImageButton, clicks the drawer entry whose text equals the menu item's title, and returns the
 * intent the app then starts. One test walks the items in order, building each screen from the
 * intent the previous screen started, and checks that the new screen marks its own item as
 * checked, finishing at Settings. The other test checks that the web-interface intent carries the
 * username in the URL but not the password.
 */
package com.tallerix.enswitch.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallerix.enswitch.client.android.ui.CallActivity;
import com.tallerix.enswitch.client.android.ui.MailboxesActivity;
import com.tallerix.enswitch.client.android.ui.MissedActivity;
import com.tallerix.enswitch.client.android.ui.NumbersActivity;
import com.tallerix.enswitch.client.android.ui.PhonesActivity;
import com.tallerix.enswitch.client.android.ui.SettingsActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends AppTestCase {
    /** Opens the drawer with the toolbar button and taps the item; returns what the app starts. */
    static Intent tap(Activity activity, int item) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The drawer button is found by its type among the toolbar's children, and every
        // ImageButton found is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        assertTrue(drawer.isDrawerOpen(navigation));
        CharSequence title = navigation.getMenu().findItem(item).getTitle();
        // Drawer entries are matched by text against the menu item's title, and every child is
        // cast to TextView.
        for (int i = 0; i < navigation.getChildCount(); i++) {
            if (((TextView) navigation.getChildAt(i)).getText().equals(title)) {
                navigation.getChildAt(i).performClick();
            }
        }
        // A tap must close the drawer before the screen changes.
        assertFalse(drawer.isDrawerOpen(navigation));
        // Advancing the main looper by 300 ms lets delayed work run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachItemOpensItsScreenWhereItIsChecked() throws Exception {
        configure();
        Activity phones = Robolectric.buildActivity(PhonesActivity.class).setup().get();
        // Pairs of menu item id and expected activity; order matters because each tap is made from
        // the screen the previous pair opened.
        Object[][] items = {{R.id.item_make_call, CallActivity.class}, {R.id.item_numbers, NumbersActivity.class},
                {R.id.item_messages, MailboxesActivity.class}, {R.id.item_missed_calls, MissedActivity.class},
                {R.id.item_telephone_lines, PhonesActivity.class}};
        Activity from = phones;
        for (Object[] item : items) {
            Intent intent = tap(from, (Integer) item[0]);
            assertEquals(item[1], resolve(intent));
            // Building the resolved activity from the intent lets the next tap start from the new
            // screen, as the platform would.
            from = Robolectric.buildActivity(resolve(intent), intent).setup().get();
            assertTrue(((NavigationView) from.findViewById(R.id.navigation_view)).getMenu().findItem((Integer) item[0]).isChecked());
        }
        assertEquals(SettingsActivity.class, resolve(tap(from, R.id.item_settings)));
    }

    @Test
    public void webInterfaceOpensTheServerWithTheUsernameButNotThePassword() {
        configure();
        Intent web = tap(Robolectric.buildActivity(MissedActivity.class).setup().get(), R.id.item_web_interface);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The URL holds the server address and username=alice; the password never appears in it.
        assertEquals(Uri.parse(server.url() + "?redirect=/;username=alice"), web.getData());
    }
}
