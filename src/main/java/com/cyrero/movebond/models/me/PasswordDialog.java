/*
 * Dialog serving two edits chosen by the interface type given at construction: changing the
 * password, or changing the nickname. In password mode three fields are checked for format,
 * matching confirmation and the stored current password. In any other mode the first field is a
 * disabled label, the second holds the name and the third is hidden. When the checks pass, the
 * trimmed second-field value goes to the listener and the dialog closes.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.TextUtil;

public class PasswordDialog extends AlertDialog implements View.OnClickListener {
	/**
	 * Called with the password in password mode and with the name in the other mode, despite the
	 * parameter name.
	 */
	public interface OnEditInputFinishedListener {
		void editInputFinished(String new_password);
	}

	private Button btnConfrim;
	private Button btnCancel;
	private EditText old_password_edit;
	private EditText new_password_edit;
	private EditText confirm_password_edit;
	private String old_password;
	private String new_password;
	/**
	 * Only ProfileActivity.password_interface selects password mode; every other value selects
	 * name mode.
	 */
	private int mInterface_type;
	private OnEditInputFinishedListener mListener;
	Context mContext;

	protected PasswordDialog(Context context, int interface_type,
			OnEditInputFinishedListener listener) {
		super(context, R.style.DialogTheme);
		mContext = context;
		mInterface_type = interface_type;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_password_layout);
		btnConfrim = (Button) findViewById(R.id.saveButton);
		btnCancel = (Button) findViewById(R.id.cancelButton);
		btnConfrim.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		old_password_edit = (EditText) findViewById(R.id.text_view_oldpassword);
		new_password_edit = (EditText) findViewById(R.id.text_view_newpassword);
		confirm_password_edit = (EditText) findViewById(R.id.text_view_confirm_password);
		init_interface();
	}

	private void init_interface() {
		if (mInterface_type == ProfileActivity.password_interface) {
			old_password_edit.setHint(R.string.old_password);
			old_password_edit.setEnabled(true);
			old_password_edit.setInputType(129);
			new_password_edit.setHint(R.string.new_password_8_16_letters_or_numbers);
			new_password_edit.setInputType(129);
			confirm_password_edit.setHint(R.string.re_enter_new_password);
			confirm_password_edit.setVisibility(View.VISIBLE);
		} else {
			// In name mode the first field is just a disabled label, and the second field is
			// prefilled with the current nickname when one is set.
			old_password_edit.setText(R.string.name);
			old_password_edit.setEnabled(false);
			String name = AccountModel.getInstance().getCurrentAccount().getNickname();
			if (!TextUtil.isBlank(name)) {
				new_password_edit.setText(name);
			} else {
				new_password_edit.setHint(R.string.input_name);
			}
			confirm_password_edit.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		String password;
		if (v.getId() == R.id.cancelButton) {
			dismiss();
		} else if (v.getId() == R.id.saveButton) {
			// The second field carries the new value in both modes.
			new_password = new_password_edit.getText().toString().trim();
			if (mInterface_type == ProfileActivity.password_interface) {
				old_password = old_password_edit.getText().toString().trim();
				String confirm_password = confirm_password_edit.getText()
						.toString().trim();
				password = AccountModel.getInstance().getCurrentAccount().getPassword();
				// Both passwords must be 8 to 16 ASCII letters or digits: "abc12345" passes, while
				// "abc1234" (7 characters) or "abc_1234" fails.
				if (!old_password.matches("[a-zA-Z0-9]{8,16}")) {
					Toast.makeText(mContext, R.string.str_register_password_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				if (!new_password.matches("[a-zA-Z0-9]{8,16}")) {
					Toast.makeText(mContext, R.string.str_register_password_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				if (!new_password.equals(confirm_password)) {
					Toast.makeText(mContext, R.string.str_repeat_password_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				// The stored password is compared only after the format and confirmation checks
				// pass, so each failure shows its own message.
				if (!password.equals(old_password)) {
					Toast.makeText(mContext, R.string.old_password_wrong,
							Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				// A name must be 1 to 16 characters with none of / ^ ' " * or a newline, so "Bob"
				// passes while "a/b" or an empty name fails.
				if (!new_password.matches("[^\\/^'^\"*\\n]{1,16}")) {
					Toast.makeText(mContext, R.string.str_register_username_error,
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Reached only when every check for the current mode passes; the listener from the
			// constructor is called with no null check.
			mListener.editInputFinished(new_password);
			dismiss();
		}
	}
}
