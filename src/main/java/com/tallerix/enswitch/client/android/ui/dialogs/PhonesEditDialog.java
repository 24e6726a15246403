/*
 * Lets the user edit one phone's call forwarding and do-not-disturb flag. newInstance stores the
 * name, forwarding and dnd in fragment arguments under plain string keys, and onCreate reads them
 * back. onCreateDialog builds an alert with a prefilled forwarding field and a dnd spinner.
 * PhonesSaveListener handles Save using the name, forwarding, dnd and listener fields. The host
 * activity must implement PhonesRefreshListener.
 */
package com.tallerix.enswitch.client.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tallerix.enswitch.client.android.R;

public class PhonesEditDialog extends DialogFragment {

	String name;
	String forwarding;
	boolean dnd;
	/**
	 * Non-null only while attached. It is cleared in onDetach, so the save listener skips the
	 * refresh once the fragment is detached.
	 */
	PhonesRefreshListener listener;
	
	public static PhonesEditDialog newInstance(String name, String forwarding, boolean dnd) {
		PhonesEditDialog fragment = new PhonesEditDialog();

		Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("forwarding", forwarding);
        args.putBoolean("dnd", dnd);
        fragment.setArguments(args);

        return fragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host doesn't implement PhonesRefreshListener.
		listener = (PhonesRefreshListener)context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is no argument check here, so the fragment must be built through newInstance.
		// Otherwise getArguments() is null and these reads throw.
		name = getArguments().getString("name");
		forwarding = getArguments().getString("forwarding");
		dnd = getArguments().getBoolean("dnd");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.phone_edit, null);
		
		EditText fwdEdit = (EditText) contentView.findViewById(R.id.forwarding);
		Spinner dndEdit = (Spinner) contentView.findViewById(R.id.dnd);
		
		fwdEdit.setText(forwarding);
		fwdEdit.setSelection(fwdEdit.getText().length());
		// The spinner labels come from the dnd_names array. Only positions 0 and 1 carry meaning
		// in this code.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.dnd_names, R.layout.spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	dndEdit.setAdapter(adapter);
    	// dnd true selects position 1 and false selects position 0. PhonesSaveListener reverses
    	// the same mapping.
    	dndEdit.setSelection(dnd ? 1 : 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(name);
        builder.setView(contentView);

        builder.setPositiveButton(R.string.save, new PhonesSaveListener(this, fwdEdit, dndEdit));
        builder.setNegativeButton(R.string.cancel, null);

        Dialog dialog = builder.create();
        // Asks for the soft keyboard to show as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
	}
	
	public interface PhonesRefreshListener {
		void onRefreshRequested();
	}

}
