/*
 * Groups the two click callbacks that ReportDialog invokes from its cancel and confirm buttons.
 */
package cn.privilin.cloudfm.liveroom.dialog;

import android.view.View;

public class ReportDialogInterface {
    public static interface onCancelListener {
        public void onClick(View view);
    }

    public static interface onConfirmListener {
        public void onClick(View view);
    }
}
