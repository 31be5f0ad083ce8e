/*
 * Themed dialog showing a horizontal progress bar with a percentage label, updated through
 * setProgress.
 */
package cn.privilin.cloudfm.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.privilin.cloudfm.R;

public class MyProgressDialog extends Dialog {

    TextView text;
    ProgressBar pro;

    public MyProgressDialog(Context context)
    {
        // 修改主题
        super(context, R.style._dialog_bg);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_show);

        text = (TextView) findViewById(R.id.dialog_show_text);
        pro = (ProgressBar) findViewById(R.id.progress_horizontal);

    }

    public void setProgress(int a) {

        // The views are looked up in onCreate, so call this only after the dialog has been shown;
        // for example, 42 shows "42%" and sets the bar to 42.
        text.setText(a + "%");
        pro.setProgress(a);
    }

}
