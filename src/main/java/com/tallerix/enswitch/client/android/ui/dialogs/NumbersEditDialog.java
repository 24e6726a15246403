/*
 * Lets the user edit the routing of one number in a dialog. newInstance packs the number and
 * routing into fragment arguments, using keys from string resources, and onCreate reads them back
 * so they survive re-creation of the fragment. onCreateDialog builds an alert with a prefilled
 * routing field. Its Save button goes to NumbersSaveListener, which reads the number, routing and
 * listener fields. The host activity must implement NumbersRefreshListener.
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
import android.widget.EditText;

import com.tallerix.enswitch.client.android.R;
import com.tallerix.enswitch.client.android.util.AppResources;

public class NumbersEditDialog extends DialogFragment {

	String number;
	String routing;
	/**
	 * Holds the host while the fragment is attached and null after detach. The save listener
	 * checks for null before using it.
	 */
	NumbersRefreshListener listener;

	public static NumbersEditDialog newInstance(String number, String routing) {
		NumbersEditDialog fragment = new NumbersEditDialog();

		Bundle args = new Bundle();
		args.putString(AppResources.getInstance().getString(R.string.pref_key_snumber), number);
		args.putString(AppResources.getInstance().getString(R.string.pref_key_routing), routing);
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
		// The cast throws ClassCastException if the host doesn't implement NumbersRefreshListener.
		listener = (NumbersRefreshListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, number and routing stay null, so the title and the field come up
		// empty.
		if (getArguments() != null) {
			number = getArguments().getString(AppResources.getInstance().getString(R.string.pref_key_snumber));
			routing = getArguments().getString(AppResources.getInstance().getString(R.string.pref_key_routing));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {

		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.number_edit, null);

		EditText fwdEdit = (EditText) contentView.findViewById(R.id.routing);
		fwdEdit.setText(routing);
		// Puts the cursor at the end of the prefilled routing text.
		fwdEdit.setSelection(fwdEdit.getText().length());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(number);
		builder.setView(contentView);

		builder.setPositiveButton(R.string.save, new NumbersSaveListener(this, fwdEdit));
		// A null listener on Cancel means the button only closes the dialog.
		builder.setNegativeButton(R.string.cancel, null);

		Dialog dialog = builder.create();
		// Asks for the soft keyboard to show as soon as the dialog opens.
		dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return dialog;
	}

	public interface NumbersRefreshListener {
		void onRefreshRequested();
	}

}
