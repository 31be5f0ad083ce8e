/*
 * Holds the two callback types that ConfirmDialog calls with the tapped button.
 */
package cn.soltetro.dialog;

import android.view.View;

public class CustomDialogInterface {

	public static interface onCancelListener {
		void onClick(View v);
	}
	
	public static interface onConfirmListener {
		void onClick(View v);
	}
}
