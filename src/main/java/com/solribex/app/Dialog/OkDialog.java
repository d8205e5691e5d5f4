/*
 * Single-button BaseDialog on the dialog_ok layout that sends the user to the system location
 * settings screen. findView wires the OK button to start that settings screen through the
 * inherited context and then dismiss the dialog. Touches outside do not cancel it.
 */
package com.solribex.app.Dialog;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solribex.app.R;

public class OkDialog extends BaseDialog {

	public OkDialog(Context context) {
		super(context);
	}

	@Override
	protected void initVariable() {
		
	}

	@Override
	protected void findView() {
		TextView text = (TextView) findViewById(R.id.text);

		Button okbt = (Button) findViewById(R.id.okbt);
		okbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is
				// not set here, so this works as written when context is an Activity.
				Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(settingsIntent);
				OkDialog.this.dismiss();
			}
		});
	}

	@Override
	public void onClick(View view) {
		
	}

	@Override
	protected boolean canceledOnTouchOutside() {
		return false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.dialog_ok;
	}
}
