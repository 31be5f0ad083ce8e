/*
 * Shows a report form for one live-room chat message, where the user picks one of five reasons and
 * can type free text for the last one. The constructor builds the views and preselects the first
 * reason; show then stores the message id, body and room id that report sends. Clicks on the
 * reason rows go through selectReportType, which keeps a single check mark and records the choice
 * in checkId. The confirm button turns that choice into a reason string with getRpcForId and
 * submits it through LiveRoomReportPage, using LiveRoomManager's handler.
 */
package cn.privilin.cloudfm.liveroom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.LiveRoomReportPage;
import cn.soltetro.protocol.UploadLiveRoomReportData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.liveroom.LiveRoomManager;

public class ReportDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only when the dialog was built from an Activity; show uses it as the condition for
     * resizing the window.
     */
    private Activity mActivity;

    private TextView textView1, textView2;

    private View guanggaoLayout, yaoyanLayout, esuLayout, fandongLayout, qitaLayout;

    private ImageView guanggaoOptView, yaoyanOptView, esuOptView, fandongOptView, qitaOptView;

    private String msd_id;

    private String msg_body;

    private String room_id;

    private EditText qtEditView;

    private LiveRoomReportPage liveRoomReportPage;

    private ReportDialogInterface.onCancelListener cancelListener;

    private ReportDialogInterface.onConfirmListener confirmListener;

    /**
     * Id of the last view passed to selectReportType. getRpcForId maps it to a reason, and the id
     * of any other view maps to an empty string.
     */
    private int checkId = 0;

    public void setOnCancelListener(String txt, ReportDialogInterface.onCancelListener click) {
        if (textView1 != null) {
            textView1.setText(txt);
            cancelListener = click;
        }
    }

    /**
     * Works like setOnCancelListener, but an empty label also hides the cancel button, leaving
     * only confirm visible.
     */
    public void setOnCancelListener1(String txt, ReportDialogInterface.onCancelListener click) {
        if (textView1 != null) {
            textView1.setText(txt);
            if (TextUtils.isEmpty(txt)) {
                textView1.setVisibility(View.GONE);
            }
            cancelListener = click;
        }
    }

    public void setOnConfirmListener(String txt, ReportDialogInterface.onConfirmListener click) {
        if (textView2 != null) {
            textView2.setText(txt);
            confirmListener = click;
        }
    }

    public ReportDialog(Context context) {
        super(context, R.style._dialog_bg);
        initUI();
        setCanceledOnTouchOutside(true);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    private void initUI() {
        setContentView(R.layout.liveroom_report_dialog);

        qtEditView = (EditText) findViewById(R.id.liveroom_qt_edit);
        // The free-text box stays disabled until the "other" reason is chosen.
        qtEditView.setEnabled(false);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);

        /*
         * SUMMARY: 广告 谣言 恶俗 反动 其他
         */
        guanggaoLayout = findViewById(R.id.liveroom_advert_btn);
        yaoyanLayout = findViewById(R.id.liveroom_rumour_btn);
        esuLayout = findViewById(R.id.liveroom_vulgar_btn);
        fandongLayout = findViewById(R.id.liveroom_retroact_btn);
        qitaLayout = findViewById(R.id.liveroom_qt_btn);
        guanggaoLayout.setOnClickListener(this);
        yaoyanLayout.setOnClickListener(this);
        esuLayout.setOnClickListener(this);
        fandongLayout.setOnClickListener(this);
        qitaLayout.setOnClickListener(this);

        guanggaoOptView = (ImageView) findViewById(R.id.liveroom_advert_opt);
        yaoyanOptView = (ImageView) findViewById(R.id.liveroom_rumour_opt);
        esuOptView = (ImageView) findViewById(R.id.liveroom_vulgar_opt);
        fandongOptView = (ImageView) findViewById(R.id.liveroom_retroact_opt);
        qitaOptView = (ImageView) findViewById(R.id.liveroom_qt_opt);

        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);

        // Preselects the advert reason, so a confirm without any choice still has a valid reason.
        selectReportType(R.id.liveroom_advert_btn);
    }

    /**
     * Each call replaces the stored message id, body and room id, so one dialog can be reused for
     * different messages.
     */
    public void show(String id, String body, String roomId) {
        super.show();
        msd_id = id;
        msg_body = body;
        room_id = roomId;
        if (mActivity != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            int screen_w = CommUtils.getScreenWidth();
            // Width is four fifths of the screen; a screen width of 1080 gives 1080 * 4 / 5 = 864,
            // and multiplying first keeps the fraction from being lost in integer division.
            lp.width = screen_w * 4/5;
            getWindow().setAttributes(lp);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView1:
                // The dialog closes first, then the listener runs, then selectReportType below
                // clears every check mark.
                cancel();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                break;

            case R.id.textView2:
                // The confirm listener runs before validation, so it fires even when report then
                // fails and the dialog stays open.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                boolean isReport = report();
                if (isReport) {
                    cancel();
                } else {
                    // 保留当前选择，便于用户补充内容后再次提交
                    return;
                }
                break;
        }
        // Reason rows and both buttons reach this call after their own handling. For a button id
        // no option matches, so every check mark is cleared and checkId holds the button id.
        selectReportType(v.getId());
    }

    private void selectReportType(int id) {
        // SUMMARY: ========== 全部重置 ==========
        guanggaoOptView.setImageResource(R.drawable.btn_box_choice_l);
        yaoyanOptView.setImageResource(R.drawable.btn_box_choice_l);
        esuOptView.setImageResource(R.drawable.btn_box_choice_l);
        fandongOptView.setImageResource(R.drawable.btn_box_choice_l);
        qitaOptView.setImageResource(R.drawable.btn_box_choice_l);
        // The text box is disabled on every switch, so it can only be edited while "other" is
        // selected; any typed text is kept.
        qtEditView.setEnabled(false);

        switch (id) {
            case R.id.liveroom_advert_btn:
                guanggaoOptView.setImageResource(R.drawable.btn_box_choice_v);
                break;

            case R.id.liveroom_rumour_btn:
                yaoyanOptView.setImageResource(R.drawable.btn_box_choice_v);
                break;

            case R.id.liveroom_vulgar_btn:
                esuOptView.setImageResource(R.drawable.btn_box_choice_v);
                break;

            case R.id.liveroom_retroact_btn:
                fandongOptView.setImageResource(R.drawable.btn_box_choice_v);
                break;

            case R.id.liveroom_qt_btn:
                qitaOptView.setImageResource(R.drawable.btn_box_choice_v);
                qtEditView.setEnabled(true);
                break;
        }
        checkId = id;
    }

    /**
     * Returns the fixed label for a preset reason and the typed text for "other". When that text
     * is empty it shows a toast and returns null, and any other id gives an empty string. Text
     * made only of spaces is not empty and passes.
     */
    private String getRpcForId() {
        String rpn = "";

        switch (checkId) {
            case R.id.liveroom_advert_btn:
                rpn = "广告";
                break;

            case R.id.liveroom_rumour_btn:
                rpn = "谣言";
                break;

            case R.id.liveroom_vulgar_btn:
                rpn = "恶俗";
                break;

            case R.id.liveroom_retroact_btn:
                rpn = "反动";
                break;

            case R.id.liveroom_qt_btn:
                if (!TextUtils.isEmpty(qtEditView.getText().toString())) {
                    rpn = qtEditView.getText().toString();
                }else {
                    CommUtils.showToast(getContext(), "请输入内容");
                    return null;
                }
                break;
        }
        return rpn;
    }

    /**
     * Returns true once the request has been built and refresh called; it does not wait for or
     * check any reply, which goes to LiveRoomManager's handler.
     */
    private boolean report() {
        // 四个参数:
        // cmd：被举报消息的msg_id
        // rpc：被举报的内容
        // crd：直播间ID
        // rpn: 举报理由
        if (checkId > 0) {
            UploadLiveRoomReportData param = new UploadLiveRoomReportData();

            String msgid = "", msgbody = "", roomid = "", rpn = "";
            rpn = getRpcForId();
            // A null from getRpcForId and an empty label both stop the submit and return false.
            if (!TextUtils.isEmpty(rpn)) {
                // A missing id, body or room id is sent as an empty string rather than null.
                if (!TextUtils.isEmpty(msd_id)) {
                    msgid = msd_id;
                }

                if (!TextUtils.isEmpty(msg_body)) {
                    msgbody = msg_body;
                }

                if (!TextUtils.isEmpty(room_id)) {
                    roomid = room_id;
                }

                param.cmd = msgid;
                param.rpc = msgbody;
                param.crd = roomid;
                param.rpn = rpn;

                // A new page object is made for each submit and kept in liveRoomReportPage,
                // replacing any earlier one.
                liveRoomReportPage = new LiveRoomReportPage(null, param,
                        LiveRoomManager.getInstance(getContext()).mHandler, null);
                liveRoomReportPage.refresh(param);
                return true;
            }
        }
        return false;
    }
}
