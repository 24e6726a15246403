/*
 * Tests the phones, numbers and missed-calls lists against the server's sample data. list() waits
 * until the ListView shows exactly the expected rows and checks each row's text. tapRow() clicks a
 * row, runs the main looper and returns the edit dialog it opened. item() finds a server data
 * element by one attribute. The save tests change dialog fields, press the positive button, and
 * check both the server's stored attributes and the reloaded static list. The missed-call test
 * checks that a withheld caller starts nothing while a named caller opens CallActivity with their
 * number.
 */
package com.tallerix.enswitch.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallerix.enswitch.client.android.ui.CallActivity;
import com.tallerix.enswitch.client.android.ui.MissedActivity;
import com.tallerix.enswitch.client.android.ui.NumbersActivity;
import com.tallerix.enswitch.client.android.ui.PhonesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

public class ListsTest extends AppTestCase {
    /** Waits for the list to show these rows' texts, then taps the row at the position. */
    private static ListView list(Activity activity, int textId, String... rows) {
        ListView list = activity.findViewById(android.R.id.list);
        // Rows appear after a background fetch; the row count must equal the number of expected
        // texts before they are compared.
        waitFor(() -> list.getChildCount() == rows.length);
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return list;
    }

    private static AlertDialog tapRow(ListView list, int position) {
        // The row position is passed as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Running the looper lets the dialog posted by the click be shown before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Element item(Element data, String kind, String key, String value) {
        // The loop has no upper bound: past the last element item(i) is null and getAttribute
        // throws, which fails the test when nothing matches.
        for (int i = 0; ; i++) {
            Element item = (Element) data.getElementsByTagName(kind).item(i);
            if (item.getAttribute(key).equals(value)) {
                return item;
            }
        }
    }

    @Test
    public void phoneForwardingAndDoNotDisturbAreSaved() {
        configure();
        Activity phones = Robolectric.buildActivity(PhonesActivity.class).setup().get();
        // "Mobile" is row 1; its dialog opens with forwarding 5550100 and the do-not-disturb
        // spinner at position 1.
        AlertDialog dialog = tapRow(list(phones, R.id.display, "Desk phone", "Mobile"), 1);
        EditText forwarding = dialog.findViewById(R.id.forwarding);
        Spinner dnd = dialog.findViewById(R.id.dnd);
        assertEquals("5550100", forwarding.getText().toString());
        assertEquals(1, dnd.getSelectedItemPosition());

        forwarding.setText("5550200");
        // Spinner position 0 is expected on the server as dnd "0".
        dnd.setSelection(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(text(R.string.saved));
        // Saving reloads the list, so the test waits for a second get_phones request and both
        // phones back in the static list.
        waitFor(() -> count("get_phones") == 2 && PhonesActivity.phones.size() == 2);

        // The row shown as "Mobile" is stored on the server under name 1002.
        Element mobile = item(server.data.getDocumentElement(), "phone", "name", "1002");
        assertEquals("5550200", mobile.getAttribute("forwarding"));
        assertEquals("0", mobile.getAttribute("dnd"));
        // The second-to-last request comes just before the reloading get_phones, so set_phone_dnd
        // must be the last change sent before the reload.
        assertEquals("set_phone_dnd", server.requests.get(server.requests.size() - 2).get("action"));
        // The reloaded list shows the new forwarding number as the phone's description.
        assertEquals("5550200", PhonesActivity.phones.get(1).description);
    }

    @Test
    public void numberRoutingIsSaved() {
        configure();
        Activity numbers = Robolectric.buildActivity(NumbersActivity.class).setup().get();
        AlertDialog dialog = tapRow(list(numbers, R.id.display, "Main line", "Sales line"), 0);
        EditText routing = dialog.findViewById(R.id.routing);
        assertEquals("1001", routing.getText().toString());

        routing.setText("1003");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(text(R.string.saved));
        waitFor(() -> count("get_numbers") == 2 && NumbersActivity.numbers.size() == 2);
        // The number 5551000 ("Main line") now routes to 1003, and the reloaded list carries it in
        // extra.
        assertEquals("1003", item(server.data.getDocumentElement(), "number", "snumber", "5551000").getAttribute("routing"));
        assertEquals("1003", NumbersActivity.numbers.get(0).extra);
    }

    @Test
    public void missedCallIsCalledBack() throws Exception {
        configure();
        Activity missed = Robolectric.buildActivity(MissedActivity.class).setup().get();
        // The withheld caller's row shows the withheld string in place of a name.
        ListView list = list(missed, R.id.caller, "Bob", text(R.string.withheld));
        // the withheld caller's row, drawn in a recycled row view, calls nobody
        MissedActivity.adapter.getView(1, MissedActivity.adapter.getView(0, null, list), list).performClick();
        assertEquals(null, shadowOf(missed).getNextStartedActivity());
        // Tapping Bob's row starts the call-back intent.
        list.getChildAt(0).performClick();

        Intent callBack = shadowOf(missed).getNextStartedActivity();
        CallActivity call = Robolectric.buildActivity(CallActivity.class, callBack).setup().get();
        assertEquals(CallActivity.class, resolve(callBack));
        // Bob's number, 5559999, is placed in the dial field of the started CallActivity.
        assertEquals("5559999", ((EditText) call.findViewById(R.id.phone_number)).getText().toString());
    }
}
