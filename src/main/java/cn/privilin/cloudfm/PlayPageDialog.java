/*
 * Shows a bottom-anchored, full-width menu for the play screen with six share buttons and three
 * other buttons. The constructor inflates the layout and binds the share buttons to this dialog's
 * onClick. onClick passes the shared data and handler to ThirdPartyCommen with the matching
 * ShareMode, then closes the dialog. The other three buttons do nothing until setListener binds
 * them to a caller's listener. onClick reads the state set by initSharedData, so that call comes
 * before share taps.
 */
package cn.privilin.cloudfm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.soltetro.protocol.AodData;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.CommUtils;

public class PlayPageDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private Handler handler;
    private View rootView;
    private SharedData sharedData;// 方便分享

    public PlayPageDialog(Activity activity) {
        super(activity, R.style._dialog_bg);
        this.activity = activity;
        initUI();
    }

    /**
     * 初始化分享需要的信息
     */
    public void initSharedData(SharedData sharedData, Handler handler) {
        this.sharedData = sharedData;
        this.handler = handler;
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Inflated once in the constructor, so setListener can find buttons on rootView any time
        // after construction.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_play_more, null);

        rootView.findViewById(R.id.btn_share_weChat_moments).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_weChat).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_sinaweibo).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_qq).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_qzone).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_tencentweibo).setOnClickListener(this);

        setContentView(rootView);

        // Tapping outside the dialog or pressing back dismisses it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

    }

    @Override
    public void show() {
        // Window settings are applied right before each show, so the dialog always opens at the
        // bottom, with its animation and the current screen width.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialogWindow.setWindowAnimations(R.style._dialog_animation);
        // 1 获得窗口属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 3 设置窗口宽度为充满全屏
        int width = CommUtils.getScreenWidth();
        lp.width = width;
        // 5 将属性设置给窗口
        dialogWindow.setAttributes(lp);

        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public void setListener(View.OnClickListener l) {
        // These buttons are not handled by onClick below; until this is called, tapping them has
        // no effect.
        rootView.findViewById(R.id.btn_download).setOnClickListener(l);
        rootView.findViewById(R.id.btn_shequ).setOnClickListener(l);
        rootView.findViewById(R.id.btn_allDanmu).setOnClickListener(l);
    }

    @Override
    public void onClick(View v) {
        // Local audio (AodData) is excluded: any share tap then only shows a toast and closes the
        // dialog.
        if (sharedData != null && sharedData.baseData != null && sharedData.baseData instanceof AodData) {// 本地音频数据分享
            Toast.makeText(activity, "本地音频不可分享", Toast.LENGTH_SHORT).show();
            cancel();
        } else {
            switch (v.getId()) {
            case R.id.btn_share_weChat_moments:
                ThirdPartyCommen.getInstance().share(ShareMode.WECHATRINF, handler, activity, sharedData);
                break;
            case R.id.btn_share_weChat:
                ThirdPartyCommen.getInstance().share(ShareMode.WECHAT, handler, activity, sharedData);
                break;
            case R.id.btn_share_sinaweibo:
                ThirdPartyCommen.getInstance().share(ShareMode.SINA, handler, activity, sharedData);
                break;
            case R.id.btn_share_qq:
                ThirdPartyCommen.getInstance().share(ShareMode.QQ, handler, activity, sharedData);
                break;
            case R.id.btn_share_qzone:
                ThirdPartyCommen.getInstance().share(ShareMode.QQZONE, handler, activity, sharedData);
                break;
            case R.id.btn_share_tencentweibo:
                ThirdPartyCommen.getInstance().share(ShareMode.QQ_WB, handler, activity, sharedData);
                break;

            default:
                break;
            }
            // Every share tap closes the dialog after the hand-off, including ids that match no
            // case.
            cancel();
        }
    }

}
