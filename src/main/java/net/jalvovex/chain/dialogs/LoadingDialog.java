package net.jalvovex.chain.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import net.jalvovex.chain.R;

/**
 * Progress dialog shown while a background task runs; the task closes it when done, so the user
 * can't.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progressdialog);
		// Back and outside touches can't close it; only a dismiss call does.
		setCancelable(false);
	}
}
