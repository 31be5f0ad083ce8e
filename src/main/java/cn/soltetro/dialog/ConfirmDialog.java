/*
 * Shows a two-button confirmation dialog built from one fixed layout. The constructor inflates the
 * layout and wires the buttons. Callers then set the message, the button labels and their
 * listeners, and may show a check box and read its state later. A tap on either button first
 * cancels the dialog and then calls the listener stored for that button, if there is one.
 */
package cn.soltetro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.privilin.cloudfm.R;

public class ConfirmDialog extends Dialog implements
		View.OnClickListener {

    private TextView textView1;
	private TextView textView2;
	private TextView content;
	private CheckBox checkBox;

	private CustomDialogInterface.onCancelListener cancelListener;
	private CustomDialogInterface.onConfirmListener confirmListener;

	public ConfirmDialog(Context context) {
		super(context, R.style._dialog_bg);
		initUI();
		setCanceledOnTouchOutside(true);
	}

	private void initUI() {
		// The content view must be set before the findViewById calls below, or each lookup returns
		// null and every setter in this class silently does nothing.
		setContentView(R.layout.dialog_confirm);
		
		content = (TextView) findViewById(R.id.content);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
	}
	
	public void showCheckBox(String text) {
		// Like the other setters, this does nothing if the layout has no such view.
		if (checkBox != null) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(text);
		}
	}
	
	public boolean getCheckBoxChecked() {
		if (checkBox != null) {
			return checkBox.isChecked();
		}
		// Without a check box this reports unchecked, so callers cannot tell "absent" from "not
		// ticked".
		return false;
	}
	
	public void setContent(String text) {
		if (content != null) {
			content.setText(text);
		}
	}
	
	public void setOnCancelListener(String text, CustomDialogInterface.onCancelListener cancelListener) {
		if (textView1 != null) {
			textView1.setText(text);
			// The listener is stored only when the button view exists, and a later call replaces
			// it.
			this.cancelListener = cancelListener;
		}
	}
	public void setOnCancelListener1(String text, CustomDialogInterface.onCancelListener cancelListener) {
		if (textView1 != null) {
			textView1.setText(text);
			// Empty or null text hides the first button. No code here makes it visible again, so a
			// later call with non-empty text leaves it hidden.
			if (TextUtils.isEmpty(text)) {
			    textView1.setVisibility(View.GONE);  
			}
			this.cancelListener = cancelListener;
		}
	}
	
	public void setOnConfirmListener(String text, CustomDialogInterface.onConfirmListener confirmListener) {
		if (textView2 != null) {
			textView2.setText(text);
			this.confirmListener = confirmListener;
		}
	}
	
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Both buttons call cancel() rather than dismiss(), so any platform cancel listener on the
		// dialog also runs on confirm, before this class's own listener.
		switch (v.getId()) {
		case R.id.textView1:
			cancel();
			if (cancelListener != null) {
				cancelListener.onClick(v);
			}
			break;
		case R.id.textView2:
			cancel();
			if (confirmListener != null) {
				confirmListener.onClick(v);
			}
			break;
		}
	}
	
	public void setChecked(boolean pr) {
		if (checkBox != null) {
			checkBox.setChecked(pr);
		}
	}
}
