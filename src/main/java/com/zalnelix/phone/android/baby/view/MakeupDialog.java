/*
 * A styled Dialog whose title, message and two buttons are views of its own layout. The setters
 * write straight into those views, and the button setters turn a view click into a DialogInterface
 * call so callers get the usual which codes.
 */
package com.zalnelix.phone.android.baby.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalnelix.phone.android.baby.R;

/**
 * A dialog in the app's own look (layout makeup_dialog): a title, a message, a confirm and a
 * cancel button.
 */
public class MakeupDialog extends Dialog {
	public MakeupDialog(Context context) {
		super(context, R.style.MakeUpDialog);
		setContentView(R.layout.makeup_dialog);
	}

	/**
	 * Writes into the layout's title view instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.dialog_title_txt)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.dialog_content)).setText(message);
	}

	public void setPositiveBtnListener(DialogInterface.OnClickListener listener) {
		setButton(R.id.dialog_left_btn, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setCancelBtnListener(DialogInterface.OnClickListener listener) {
		setButton(R.id.dialog_close, listener, DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * The listener, which must be non-null, gets this dialog and which; nothing here dismisses the
	 * dialog, so the listener must do that if it should close.
	 */
	private void setButton(int id, final DialogInterface.OnClickListener listener, final int which) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(MakeupDialog.this, which);
			}
		});
	}
}
