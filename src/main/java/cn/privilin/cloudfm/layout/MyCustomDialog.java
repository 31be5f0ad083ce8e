/*
 * Shows a themed dialog with a title, a message, up to three buttons and an optional checkbox, all
 * passed to the constructor and applied to the views in onCreate. A button gets text and a
 * listener only when its text is non-empty. A button click first calls its listener, if one was
 * given, then dismisses the dialog. Checkbox changes are reported through a separate callback.
 */
package cn.privilin.cloudfm.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.privilin.cloudfm.R;

public class MyCustomDialog extends Dialog {

    TextView View_tittle;
    TextView View_subtittle;

    Button button1;
    Button button2;
    Button button3;
    View line1, line2;
    CheckBox check;

    String tittle, subtittle, buttontext1, buttontext2, buttontext3;
    OnCustomDialog_button_Listener listener1, listener2, listener3;
    OnCustomDialog_check_Listener listenercheck;
    /**
     * Initial checkbox state: null hides the checkbox, while true or false shows it checked or
     * unchecked.
     */
    Boolean b;
    /**
     * When true, the message text is set to 15sp; it is unboxed in onCreate, so it must not be
     * null.
     */
    Boolean bigtext;

    public MyCustomDialog(Context context, String tittle, String subtittle, String buttontext1, String buttontext2,
                          String buttontext3, Boolean b, OnCustomDialog_button_Listener lis1, OnCustomDialog_button_Listener lis2, OnCustomDialog_button_Listener lis3,
                          OnCustomDialog_check_Listener lischeck, Boolean bigtext) {
        // 修改主题
        super(context, R.style._dialog_bg);
        this.tittle = tittle;
        this.subtittle = subtittle;
        this.buttontext1 = buttontext1;
        this.buttontext2 = buttontext2;
        this.buttontext3 = buttontext3;

        this.listener1 = lis1;
        this.listener2 = lis2;
        this.listener3 = lis3;
        this.listenercheck = lischeck;
        this.b = b;

        this.bigtext = bigtext;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_show);

        View_tittle = (TextView) findViewById(R.id.dialog_show_tittle);
        View_subtittle = (TextView) findViewById(R.id.dialog_show_text);

        button1 = (Button) findViewById(R.id.dialog_show_button1);
        button2 = (Button) findViewById(R.id.dialog_show_button2);
        button3 = (Button) findViewById(R.id.dialog_show_button3);

        line1 = findViewById(R.id.dialog_show_line1);
        line2 = findViewById(R.id.dialog_show_line2);

        check = (CheckBox) findViewById(R.id.dialog_show_check);

        // An empty or null title or message keeps whatever text the layout XML gives that view.
        if (!TextUtils.isEmpty(tittle)) {
            View_tittle.setText(tittle);
        }
        if (!TextUtils.isEmpty(subtittle)) {
            View_subtittle.setText(subtittle);
        }

        // Button 1 is never hidden: without text it keeps the layout's label and gets no listener,
        // so clicking it neither calls back nor dismisses.
        if (!TextUtils.isEmpty(buttontext1)) {
            button1.setText(buttontext1);
            button1.setOnClickListener(clickListener1);
        }
        if (!TextUtils.isEmpty(buttontext2)) {
            button2.setText(buttontext2);
            button2.setOnClickListener(clickListener2);
        } else {
            // A missing second or third button also hides the divider line next to it, so with
            // only button 1 the bar shows a single button and no separators.
            button2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(buttontext3)) {
            button3.setText(buttontext3);
            button3.setOnClickListener(clickListener3);
        } else {
            button3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }

        if (b == null) {
            check.setVisibility(View.GONE);
        } else {
            // The checked state is set before the change listener is attached, so the initial
            // value triggers no callback; after that each toggle calls listenercheck, which must
            // therefore be non-null whenever b is.
            check.setChecked(b);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listenercheck.back(isChecked);
                }
            });
        }

        if (bigtext) {
            View_subtittle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

    }

    /**
     * 创建按钮监听事件
     */
    private View.OnClickListener clickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Field initializers run before the constructor body, so these listeners exist when
            // onCreate assigns them. The callback runs before dismiss, so it can still read the
            // dialog's views.
            if (listener1 != null) {
                listener1.back(v);
            }
            MyCustomDialog.this.dismiss();
        }
    };
    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener2 != null) {
                listener2.back(v);
            }
            MyCustomDialog.this.dismiss();
        }
    };
    private View.OnClickListener clickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener3 != null) {
                listener3.back(v);
            }
            MyCustomDialog.this.dismiss();
        }
    };

    /**
     * 接口声明
     */
    public interface OnCustomDialog_button_Listener {
        /**
         * Receives the clicked button view, so one listener can serve several buttons by checking
         * which view was passed.
         */
        public void back(View v);
    }

    public interface OnCustomDialog_check_Listener {

        public void back(Boolean checked);
    }


}
