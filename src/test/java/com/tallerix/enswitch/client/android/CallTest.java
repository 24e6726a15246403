/*
 * Robolectric tests of the dial screen against the local Enswitch server: picking a caller ID,
 * typing and erasing digits, requesting a callback call, refusing calls that lack a number, and
 * filling the number from a picked contact. Each test first stores settings through configure().
 * It then opens CallActivity with open(), which waits until the caller-ID list has loaded, and
 * drives the views. It checks toasts, stored preferences and what the server recorded. The nested
 * Contacts provider answers the app's contact lookup with one number row, or with no row when its
 * number is null.
 */
package com.tallerix.enswitch.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.tallerix.enswitch.client.android.ui.CallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;
import org.w3c.dom.Element;

public class CallTest extends AppTestCase {
    private CallActivity open() {
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        // The caller-ID list is a static field filled in the background, so the test waits for all
        // three entries (withheld plus the two server lines, as the dialog check shows) before any
        // menu is opened.
        waitFor(() -> CallActivity.callerIds.size() == 3);
        return call;
    }

    /**
     * Reads whatever the dial field currently holds; the tests compare it after each key press.
     */
    private static String number(Activity call) {
        return ((EditText) call.findViewById(R.id.phone_number)).getText().toString();
    }

    @Test
    public void callbackCallIsRequestedWithTheChosenCallerId() {
        configure().putString("snumber", "5551234").commit();
        CallActivity call = open();

        call.findViewById(R.id.overflow_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the first menu item, which opens the
        // caller-ID chooser.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {text(R.string.withheld), "Main line", "Sales line"}, shadowOf(dialog).getItems());
        // Position 2 is "Sales line"; the wait below shows it is stored under callerid as 5552000.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The choice is saved asynchronously, so the preference is polled rather than read once.
        waitFor(() -> "5552000".equals(prefs.getString("callerid", "")));

        // Typing 5, 5, 9 and then one backspace leaves "55"; the long press after that clears the
        // whole field.
        press(call, "5", "5", "9");
        call.findViewById(R.id.backspace).performClick();
        assertEquals("55", number(call));
        call.findViewById(R.id.backspace).performLongClick();
        assertEquals("", number(call));
        press(call, "5", "5", "5", "0", "1", "0", "0");
        // With snumber 5551234 stored and 5550100 dialled, the server must record the request with
        // the chosen caller ID in both callerid fields.
        call.findViewById(R.id.call).performClick();

        waitForToast(text(R.string.call_requested));
        // The first call element the server stored is the one this click produced.
        Element placed = (Element) server.items("call").item(0);
        assertEquals("5551234", placed.getAttribute("snumber"));
        assertEquals("5550100", placed.getAttribute("cnumber"));
        assertEquals("5552000", placed.getAttribute("callerid1"));
        assertEquals("5552000", placed.getAttribute("callerid2"));
        // the password and the other parameters are not in the URLs that servers and proxies log
        server.uris.forEach(uri -> assertEquals("/api/client/", uri));
    }

    @Test
    public void emptyNumberOrNoOwnNumberIsNotCalled() {
        configure();
        CallActivity call = open();
        // Each click meets the next check in turn: an empty number gives no_cnumber, then a number
        // without READ_PHONE_STATE gives the permission toast, then no snumber preference gives
        // no_snumber.
        call.findViewById(R.id.call).performClick();
        waitForToast(text(R.string.no_cnumber));

        press(call, "5");
        call.findViewById(R.id.call).performClick();
        waitForToast(text(R.string.read_phone_number_permissions));

        // Granting the permission moves the same click past the permission check to the missing
        // own-number check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        call.findViewById(R.id.call).performClick();
        waitForToast(text(R.string.no_snumber));
        // None of the three refused clicks may have reached the server as a make_call request.
        assertEquals(0, count("make_call"));
    }

    /** The device's contacts, as the contact picker's result points at them. */
    public static class Contacts extends ContentProvider {
        /**
         * Number that every query returns; null makes queries return an empty cursor, which drives
         * the no-contact-phone case.
         */
        String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has the single Phone.NUMBER column whatever URI or projection is asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (number != null) {
                cursor.addRow(new Object[] {number});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedContactFillsTheNumber() {
        configure();
        Contacts contacts = new Contacts();
        // Registering under ContactsContract.AUTHORITY sends the app's queries for the picked
        // content URI to this provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
        CallActivity call = open();
        // The provider ignores the URI, so the row id in it does not matter.
        Intent picked = new Intent().setData(Uri.parse("content://com.android.contacts/data/1"));

        // "(555) 123-4567" is expected to arrive in the field as "5551234567", with the brackets,
        // space and dash dropped.
        contacts.number = "(555) 123-4567";
        shadowOf(call).clickMenuItem(R.id.item_contacts);
        assertEquals(Intent.ACTION_PICK, shadowOf(call).peekNextStartedActivityForResult().intent.getAction());
        // getNextStartedActivity removes the pick intent from the queue, and the result is
        // delivered for it with the picked data.
        shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertEquals("5551234567", number(call));

        // With no number, the cursor is empty, so the field is cleared and the no_contact_phone
        // toast appears.
        contacts.number = null;
        shadowOf(call).clickMenuItem(R.id.item_contacts);
        shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertEquals("", number(call));
        waitForToast(text(R.string.no_contact_phone));
    }
}
