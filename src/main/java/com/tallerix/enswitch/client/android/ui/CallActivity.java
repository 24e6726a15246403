/*
 * Dial pad screen that fills the number field from an explicit extra, a number carried in the
 * launch intent, the saved "cnumber" preference or a picked contact. It binds SIPService for its
 * whole lifetime and hands dialing to DialClickListener. It keeps the caller ID values and their
 * labels in static lists shared by all instances and read by the caller ID dialog. onResume
 * reloads them at most every five minutes, and only while SIP is off. The static preferences
 * fields are assigned in onCreate, so every method that reads them depends on onCreate having run
 * first.
 */
package com.tallerix.enswitch.client.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.services.SIPService;
import com.tallerix.enswitch.client.android.tasks.LoadNumbersTask;

import java.util.ArrayList;

public class CallActivity extends BaseDrawerActivity
{
    // preferences
    public static SharedPreferences preferences;
    /**
     * Static and shared across instances; each onCreate reassigns both from the default shared
     * preferences.
     */
    public static SharedPreferences.Editor preferencesEditor;

    /**
     * Parallel lists: the label at an index is shown for the caller ID at the same index, and the
     * dialog's checked index points into callerIds.
     */
    public static ArrayList<String> callerIds = new ArrayList<String>();
    public static ArrayList<String> callerIdLabels = new ArrayList<String>();

    private final static int REQUEST_CHOOSE_NUMBER = 1001;
    /**
     * Milliseconds of the last caller ID load; 0 makes the next onResume reload regardless of
     * elapsed time.
     */
    private static long lastFetchTime = 0;

    EditText phoneNumber;

    public static void resetFetchTime()
    {
        // invalidate cache
        lastFetchTime = 0;
    }

    SIPService sipService;
    Boolean sipActive = false;
    Boolean usesSip = false;
    private Boolean alwaysSip = false;
    private ImageButton overflowButton;

    private ServiceConnection serviceConnection = new CallServiceConnection(this);
    private Intent serviceIntent;

    void showOverflowMenu(View view)
    {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.call_overflow_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenuItemListener(this));
        popup.show();
    }

    /**
     * Linear search of the saved caller ID preference. With callerIds ["100", "200"] and a saved
     * "200" it returns 1. An empty or unmatched preference returns 0, so the first entry is
     * checked.
     */
    private int getCallerIdIndex()
    {
        // find the index of the caller id pref in the caller ids list
        // 0 is the default if the pref isn't found at all
        int mru = 0;

        String pref = preferences.getString(getString(R.string.pref_key_caller_id), "");

        if (!TextUtils.isEmpty(pref))
        {
            for (int i = 0; i < callerIds.size(); ++i)
            {
                if (pref.equals(callerIds.get(i)))
                {
                    mru = i;
                    break;
                }
            }
        }

        return mru;
    }

    private void configurePhoneInput()
    {
        // keep the soft keyboard from showing for the number field
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // setShowSoftInputOnFocus exists only from Lollipop, so older devices take the
            // selectable-text branch instead.
            phoneNumber.setShowSoftInputOnFocus(false);
        }
        else
        {
            this.phoneNumber.setTextIsSelectable(true);
        }
    }

    /**
     * Builds a single-choice dialog from callerIdLabels with the saved caller ID pre-checked. Item
     * taps go to CallerIdClickListener and the OK button goes to DialogCommitListener.
     */
    final void showCallerIdDialog()
    {
        final int mru = getCallerIdIndex();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.callerid);
        builder.setSingleChoiceItems(callerIdLabels.toArray(new CharSequence[callerIdLabels.size()]), mru,
                  new CallerIdClickListener(this));

        builder.setPositiveButton(android.R.string.ok, new DialogCommitListener(this));

        builder.create().show();
    }

    /**
     * Opens the contacts picker limited to phone entries; the chosen entry returns through
     * onActivityResult under REQUEST_CHOOSE_NUMBER.
     */
    public void pickContact()
    {
        final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        startActivityForResult(intent, REQUEST_CHOOSE_NUMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled picks and other request codes are ignored and leave the number field
        // untouched.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CHOOSE_NUMBER))
        {
            Cursor c = null;
            String number = "";
            try
            {
                Uri uri = data.getData();

                // Any failure here is caught and leaves number empty. That covers a null cursor, a
                // missing number column (index -1) or a null Uri.
                c = getContentResolver().query(uri, null, null, null, null);

                int colidx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                if (c.moveToFirst())
                {
                    number = c.getString(colidx);
                }
            }
            catch (Exception ex)
            {
                // continue with an empty number
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }

                // Cleanup runs in finally, so even a failed lookup updates the field. For example,
                // "(555) 123-4567" becomes "5551234567" after the four replacements.
                number = number.replace(" ", "");
                number = number.replace("-", "");
                number = number.replace("(", "");
                number = number.replace(")", "");

                this.phoneNumber.setText(number);

                // An empty result, from no rows or from any exception above, clears the field and
                // shows a toast.
                if (number.length() == 0)
                {
                    Toast.makeText(this, R.string.no_contact_phone, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_edit);

        this.phoneNumber = (EditText) findViewById(R.id.phone_number);

        this.overflowButton = (ImageButton) findViewById(R.id.overflow_menu);

        configurePhoneInput();

        ImageButton backspace = (ImageButton) findViewById(R.id.backspace);

        backspace.setOnClickListener(new BackspaceClickListener(this));
        backspace.setOnLongClickListener(new ClearTextLongClickListener(this));

        // Must be assigned before the cnumber fallback and the usesip read below, which both read
        // preferences.
        CallActivity.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        CallActivity.preferencesEditor = CallActivity.preferences.edit();

        serviceIntent = SIPService.newIntent(this);
        // BIND_AUTO_CREATE creates the service if needed; onDestroy unbinds it.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        String cnumber = null;

        // read caller number intent extras
        Intent intent = getIntent();
        if (intent != null)
        {
            // Precedence is the "cnumber" extra, then a number carried by the intent itself, such
            // as a tel: URI, then the saved preference with "" as the default.
            cnumber = intent.getStringExtra("cnumber");

            if (cnumber == null)
            {
                cnumber = PhoneNumberUtils.getNumberFromIntent(intent, this);
            }
        }

        // read caller number from preferences
        if (cnumber == null)
        {
            cnumber = preferences.getString("cnumber", "");
        }

        // set caller number
        phoneNumber.setText(cnumber);

        // With SIP on, the overflow button is hidden; otherwise its taps go to
        // CallButtonClickListener.
        usesSip = preferences.getBoolean("usesip", false);

        if (usesSip)
        {
            this.overflowButton.setVisibility(View.GONE);
        }
        else
        {
            this.overflowButton.setOnClickListener(new CallButtonClickListener(this));
        }

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.call);

        // The listener receives the button itself as well as the activity.
        fab.setOnClickListener(new DialClickListener(this, fab));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_call, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unbinding comes first. stopService then stops the service unless always-SIP is set and
        // as long as no other client still holds it bound.
        unbindService(serviceConnection);

        // keep sip service alive
        alwaysSip = preferences.getBoolean(getString(R.string.pref_key_alwayssip), false);

        if (!alwaysSip)
        {
            stopService(serviceIntent);
        }
    }

    /**
     * Appends the tapped button's own label, so each digit button's text is exactly what is
     * inserted.
     */
    public void onDigitClick(final View view)
    {
        phoneNumber.append(((Button) view).getText());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            // search mobile contacts for a phone number
            case R.id.item_contacts:
                pickContact();
                return true;
        }

        // Any other item falls through to the drawer base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        usesSip = preferences.getBoolean(getString(R.string.pref_key_usesip), false);
        alwaysSip = preferences.getBoolean(getString(R.string.pref_key_alwayssip), false);

        // Reloads when more than 5 × 60 × 1000 = 300000 ms have passed. With lastFetchTime 0, as
        // on first run or after resetFetchTime, the test always passes.
        if (System.currentTimeMillis() > (lastFetchTime + 5 /*minutes*/ * 60 * 1000))
        {
            // load caller ids
            if (!usesSip)
            {
                // With SIP on no caller IDs are loaded, yet the timestamp below is still updated,
                // so the next five minutes skip the check.
                new LoadNumbersTask(this).execute();
            }

            // update last fetch time
            lastFetchTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // set current navigation drawer item
        selectNavigationItem(R.id.item_make_call);
    }
}
