/*
 * Tests the voicemail flow. openMailbox() stores settings, waits for the single mailbox row, taps
 * it, builds MessagesActivity from the started intent and waits for its two message rows. One test
 * checks the row texts, then taps the first message. It expects the decoded audio written to
 * external storage and opened through the app's file provider as audio/x-wav. The other test
 * checks the toasts for a message with no viewer, a message whose file is gone, and a messages
 * screen started without a mailbox.
 */
package com.tallerix.enswitch.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.tallerix.enswitch.client.android.ui.MailboxesActivity;
import com.tallerix.enswitch.client.android.ui.MessagesActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.w3c.dom.Element;

public class MessagesTest extends AppTestCase {
    /**
     * Bytes that both the written file and the provider's stream must equal.
     */
    private static final byte[] VOICEMAIL = Base64.getDecoder().decode("UklGRgAAAABXQVZF");

    /** Opens the mailbox from the mailboxes list, as the user taps it. */
    private MessagesActivity openMailbox() throws Exception {
        configure();
        Activity mailboxes = Robolectric.buildActivity(MailboxesActivity.class).setup().get();
        ListView boxes = mailboxes.findViewById(android.R.id.list);
        waitFor(() -> boxes.getChildCount() == 1);
        assertEquals("Alice's mailbox", ((TextView) boxes.getChildAt(0).findViewById(R.id.display)).getText().toString());
        boxes.performItemClick(boxes.getChildAt(0), 0, 0);
        // next() builds MessagesActivity from the intent the tap started, so the chosen mailbox
        // reaches it.
        MessagesActivity messages = next(mailboxes, MessagesActivity.class);
        ListView list = messages.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() == 2);
        return messages;
    }

    private static String row(Activity messages, int position, int id) {
        ListView list = messages.findViewById(android.R.id.list);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void messageIsWrittenAndOpenedThroughTheFileProvider() throws Exception {
        MessagesActivity messages = openMailbox();
        assertEquals("800", messages.getTitle());
        assertEquals("5557777", row(messages, 0, R.id.number));
        assertEquals("00:00:12", row(messages, 0, R.id.duration_hms));
        assertEquals("5558888", row(messages, 1, R.id.number));

        ListView list = messages.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The message is fetched and written in the background, so the test waits for the view
        // intent to appear.
        waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);

        Intent view = shadowOf(messages).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/x-wav", view.getType());
        assertEquals("com.tallerix.enswitch.client.android.provider", view.getData().getAuthority());
        // The file is expected under enswitch/message.wav in external storage.
        File written = new File(Environment.getExternalStorageDirectory(), "enswitch/message.wav");
        assertArrayEquals(VOICEMAIL, Files.readAllBytes(written.toPath()));
        // Reading back through the content resolver checks that the provider URI serves the same
        // bytes as the file.
        try (InputStream served = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(VOICEMAIL, served.readAllBytes());
        }
    }

    @Test
    public void missingMessageOrViewerOrMailboxIsToldToTheUser() throws Exception {
        MessagesActivity messages = openMailbox();
        ListView list = messages.findViewById(android.R.id.list);

        // With checkActivities on, starting an intent that no activity handles fails, which gives
        // the no-viewer toast for the second message.
        shadowOf(app).checkActivities(true);
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitForToast(text(R.string.file_type_no_viewer));

        Element fax = (Element) server.items("message").item(1);
        // Changing the server's file attribute for the second message makes the next fetch fail
        // with message_not_found.
        fax.setAttribute("file", "gone");
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitForToast(text(R.string.message_not_found));

        // Built without the mailbox intent, the screen reports no_mailbox_specified.
        Robolectric.buildActivity(MessagesActivity.class).setup();
        waitForToast(text(R.string.no_mailbox_specified));
    }
}
