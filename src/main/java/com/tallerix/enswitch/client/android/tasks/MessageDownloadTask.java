/*
 * Fetches one stored message and opens it in another app. doInBackground sends get_message with
 * the mailbox, type and file through ServerTask. onPostExecute takes the first message element and
 * writes its base64 attribute, through Base64Writer, into a file under an enswitch directory on
 * external storage, with an extension chosen from the MIME type. It then hands that file to a
 * viewer through FileProvider. A missing message, a directory that can't be created, no viewer, or
 * an IOException each end in a toast.
 */
package com.tallerix.enswitch.client.android.tasks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.ui.dialogs.LoadingIndicator;
import com.tallerix.enswitch.client.android.util.Base64Writer;
import com.tallerix.enswitch.client.android.util.MessageHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MessageDownloadTask extends AsyncTask<Void, Void, Document> {

    private WeakReference<Context> contextRef;
    private String mailbox = "";
    private String file = "";
    private String type = "";

    public MessageDownloadTask(Context context, String targetMailbox, String messageType, String messageFile) {
        contextRef = new WeakReference<>(context);

        mailbox = targetMailbox;
        type = messageType;
        file = messageFile;
    }

    @Override
    protected Document doInBackground(Void... params) {
        ServerTask task = new ServerTask(contextRef.get());
        task.addParam("action", "get_message");
        task.addParam("mailbox", mailbox);
        task.addParam("type", type);
        task.addParam("file", file);

        return task.sendRequest();
    }

    @Override
    protected void onPreExecute() {
        // Hidden again at the start of onPostExecute, before any early return.
        LoadingIndicator.show(contextRef.get());
    }

    @Override
    protected void onPostExecute(Document result) {

        try {
            // Hiding first means the indicator also goes away on every early return and on each
            // caught exception.
            LoadingIndicator.hide();

            if (MessageHelper.checkResponse(contextRef.get(), result, true)) {
                return;
            }

            NodeList messageDataNodes = result.getElementsByTagName("message");
            // Only the first message element is used; item(0) returns null when there is none.
            Element messageDataElement = (Element) messageDataNodes.item(0);

            if (messageDataElement == null) {
                Resources resources = contextRef.get().getResources();
                String message = resources.getString(R.string.message_not_found);
                MessageHelper.showToast(contextRef.get(), message);
                return;
            }

            String path;

            path = Environment.getExternalStorageDirectory() + "/enswitch";
            File directory = new File(path);

            // An existing directory skips mkdirs; the toast names the path that could not be
            // created.
            if (!directory.exists() && !directory.mkdirs()) {
                Resources r = contextRef.get().getResources();
                String msg = r.getString(R.string.unable_to_create_directory);
                String message = msg + ": " + path;
                MessageHelper.showToast(contextRef.get(), message);
                return;
            }

            File nomediaFile = new File(path + "/.nomedia");
            // An empty .nomedia file keeps the media scanner from indexing the saved messages.
            // createNewFile does nothing if the file exists, and its IOException is caught below.
            nomediaFile.createNewFile();

            // A MIME type not matched below keeps wav, e.g. audio/x-gsm gives message.gsm and an
            // unknown type gives message.wav.
            String extension = "wav";

            String mimeType = messageDataElement.getAttribute("mimetype");

            if (mimeType.equals("application/pdf")) {
                extension = "pdf";
            } else if (mimeType.equals("audio/x-gsm")) {
                extension = "gsm";
            } else if (mimeType.equals("image/tiff")) {
                extension = "tiff";
            }

            // Each download of the same type reuses one file name, so the old file is deleted
            // before the new one is written.
            final File messageFile = new File(path, "message." + extension);

            //noinspection ResultOfMethodCallIgnored
            messageFile.delete();

            Base64Writer.write(messageDataElement.getAttribute("base64"), messageFile.getAbsolutePath());

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The authority string must equal the FileProvider authority declared in the manifest,
            // or getUriForFile throws IllegalArgumentException.
            Uri messageUri = FileProvider.getUriForFile(contextRef.get(), "com.tallerix.enswitch.client.android.provider", messageFile);
            intent.setDataAndType(messageUri, messageDataElement.getAttribute("mimetype"));
            // Lets the receiving app read this content URI, which it could not open without the
            // grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            contextRef.get().startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            Resources r = contextRef.get().getResources();
            String message = r.getString(R.string.file_type_no_viewer);
            MessageHelper.showToast(contextRef.get(), message);
        } catch (IOException exception) {
            Resources r = contextRef.get().getResources();
            String message = r.getString(R.string.file_permissions);
            MessageHelper.showToast(contextRef.get(), message);
        }
    }
}
