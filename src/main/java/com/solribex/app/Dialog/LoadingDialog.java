/*
 * Shows a loading spinner as a BaseDialog from the dia_loading layout and tints its ProgressBar
 * red whenever the dialog starts. It declares no variables, views or click handling of its own,
 * and reports false for cancelling on an outside touch.
 */
package com.solribex.app.Dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;

import com.solribex.app.R;

public class LoadingDialog extends BaseDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void initVariable() {
		
	}

	@Override
	protected void findView() {
		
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
		return R.layout.dia_loading;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ProgressBar loadingImageView = (ProgressBar) findViewById(R.id.loadingImageView);
		// Tinting happens in onStart, after the layout is set, so the ProgressBar can be found.
		// setProgressTintList needs API 21 or higher.
		loadingImageView.setProgressTintList(ColorStateList.valueOf(Color.RED));
	}
}
