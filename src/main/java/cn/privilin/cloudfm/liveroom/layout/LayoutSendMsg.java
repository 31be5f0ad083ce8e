/*
 * Bottom send-message panel of a live room, hosted only by ChatStudioActivity, which the
 * constructor casts its context to. Input is capped at 100 characters, and the send button's look
 * follows whether there is text. Sending checks the text with FilterManager, passes it to
 * LiveRoomManager as normal or sensitive text, and hides the panel. An emoji panel and a picture
 * panel are toggled by buttons, and the picture buttons start camera or gallery activities whose
 * results go to the host activity. Becoming visible hides the activity's bottom bar, focuses the
 * field and opens the keyboard. Hiding restores the bar, closes sub-panels and, after a send,
 * calls MyMsgSendListener once.
 */
package cn.privilin.cloudfm.liveroom.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.LiveRoomFilterData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.widget.EmojiView;
import cn.soltetro.widget.PasteEditText;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.liveroom.LiveRoomManager;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.privilin.cloudfm.liveroom.filter.FilterManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播间底部发消息区域
 */
public class LayoutSendMsg extends RelativeLayout implements View.OnClickListener {
    /**
     * inflate with a root and attachment returns that root, so this refers to this view itself.
     */
    private View rootView;
    /**
     * Any host other than ChatStudioActivity makes the constructor throw. The activity is needed
     * for hideOrShowBottomBar, startActivityForResult and the focused-window lookup in
     * hideKeySoft.
     */
    private ChatStudioActivity context;
    private RelativeLayout rl_send_message;
    private PasteEditText mEditTextContent;
    private ImageView btn_emoji;
    private TextView buttonSend;
    private EmojiView layout_emoji;

    public LayoutSendMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (ChatStudioActivity) context;
        initUI();
    }

    private TextView btn_addPic;
    private TextView tv_send_message;
    private LinearLayout layout_addPic;
    private TextView btn_camara;
    private TextView btn_sel_pic;

    /**
     * The panel starts with the picture area hidden and the text tab blue, the same look
     * changeAddPicLayout gives to its hidden state.
     */
    private void initUI() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_liveroom_sendmsg, this);
        btn_addPic = (TextView) findViewById(R.id.tv_send_pic);
        btn_addPic.setOnClickListener(this);
        tv_send_message = (TextView) findViewById(R.id.tv_send_message);
        tv_send_message.setOnClickListener(this);
        findViewById(R.id.view_close).setOnClickListener(this);
        findViewById(R.id.view_close_top).setOnClickListener(this);
        layout_addPic = (LinearLayout) findViewById(R.id.ll_send_pic);
        btn_camara = (TextView) findViewById(R.id.btn_camara);
        btn_camara.setOnClickListener(this);
        btn_sel_pic = (TextView) findViewById(R.id.btn_sel_pic);
        btn_sel_pic.setOnClickListener(this);
        layout_addPic.setVisibility(GONE);
        tv_send_message.setBackgroundResource(R.drawable.bg_blue_left_bottom_circle_corner);
        btn_addPic.setBackgroundResource(R.drawable.bg_gray_right_bottom_circle_corner);

        rl_send_message = (RelativeLayout) findViewById(R.id.rl_send_message);
        btn_emoji = (ImageView) findViewById(R.id.btn_emoji);
        btn_emoji.setOnClickListener(this);

        mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
        mEditTextContent.clearFocus();
        layout_emoji = (EmojiView) findViewById(R.id.layout_emoji);
        // Links the emoji panel to the input field it writes into.
        layout_emoji.setEditView(mEditTextContent);
        buttonSend = (TextView) findViewById(R.id.btn_send);
        buttonSend.setOnClickListener(this);

        // Gaining focus while the emoji panel is open closes it, so the keyboard and the emoji
        // panel are not both open.
        mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isEmojiShow) {
                        changeEmojiLayout();
                    }
                }
            }
        });
        // A tap on a field that already has focus fires no focus change, so clicks close the emoji
        // panel too.
        mEditTextContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmojiShow) {
                    changeEmojiLayout();
                }
            }
        });

        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                content = content.replaceAll("\\s*", "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over 100 characters after trimming shows a toast and is cut back to 100,
                // with the cursor at the end. The setText call fires this watcher again, but with
                // exactly 100 characters it passes. For example, 105 characters become 100.
                String inputStr = mEditTextContent.getText().toString().trim();
                if (inputStr.length() > 100) {
                    CommUtils.showToast(context, "最多只能输入100字哦");
                    inputStr = inputStr.substring(0, 100);
                    mEditTextContent.setText(inputStr);
                    mEditTextContent.setSelection(inputStr.length());
                }
                // Blue and white when the trimmed text is non-empty, gray otherwise.
                if (!TextUtils.isEmpty(inputStr)) {
                    buttonSend.setBackgroundResource(R.drawable.bg_blue_circle_corner_5);
                    buttonSend.setTextColor(Color.WHITE);
                } else {
                    buttonSend.setBackgroundResource(R.drawable.bg_f2_boder_gray);
                    buttonSend.setTextColor(0xFF7F7F7F);
                }
            }
        });
    }

    // 设置输入框的内容
    public void setContentText(String userName) {
        // Appends a mention to whatever is already typed, adding a space before it when the field
        // is not empty; with an empty field and the name "Li" the result is "@Li: ".
        if (mEditTextContent != null) {
            // EditText中原来的内容
            String curEditStr = mEditTextContent.getText().toString();
            if (TextUtils.isEmpty(curEditStr)) {
                curEditStr = "";
            }
            // 最后要加到输入框里的内容
            String s;
            if (curEditStr.equals("")) {
                // EditText中的内容为空
                s = "@" + userName + ": ";
            } else {//EditText中的内容不为空
                s = curEditStr + " @" + userName + ": ";
            }
            // s超过30个字符时截断
            if (s.length() > 30) {
                // This keeps the first 30 characters. A 40-character result becomes 30 characters.
                s = s.substring(0, 30);
            }
            // 设置EditText的内容
            mEditTextContent.setText(s);
            // The cursor goes to the end of the possibly truncated text so typing continues after
            // the mention.
            int len = s.length();
            // 设置光标位置
            mEditTextContent.setSelection(len, len);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Input must have at least two characters after trimming, so " a " is rejected with a
            // toast. The untrimmed text is what gets sent.
            case R.id.btn_send:// 发送消息
                final String s = mEditTextContent.getText().toString();
                if (TextUtils.isEmpty(s) || s.trim().length() < 2) {
                    CommUtils.showToast(context, "再多说点吧~");
                } else {
                    // A null filter result sends normal text; a match clears the field first and
                    // then sends through sendSensitive. Both paths hide the keyboard and close the
                    // emoji panel.
                    LiveRoomFilterData lrfd = FilterManager.getInstance().getMGData(s);
                    if (lrfd == null) {
                        LiveRoomManager.getInstance(context).sendText(s);
                        mEditTextContent.getText().clear();
                        hideKeySoft();
                        if (isEmojiShow) {
                            changeEmojiLayout();
                        }
                    } else {
                        mEditTextContent.getText().clear();
                        hideKeySoft();
                        if (isEmojiShow) {
                            changeEmojiLayout();
                        }
                        LiveRoomManager.getInstance(context).sendSensitive(s);
                    }
                    // The button is reset to gray, and the flag is set before the panel hides so
                    // onVisibilityChanged sees it and notifies the listener.
                    buttonSend.setBackgroundResource(R.drawable.bg_f2_boder_gray);
                    buttonSend.setTextColor(0xFF7F7F7F);
                    pressSendBtn = true;
                    setVisibility(View.GONE);
                }
                break;
            case R.id.btn_emoji:
                changeEmojiLayout();
                break;
            // The text tab only closes the picture panel if it is open.
            case R.id.tv_send_message:
                if (isAddPicLayoutShow()) {
                    changeAddPicLayout();
                }
                break;
            // The picture tab opens the picture panel and closes the emoji panel and keyboard so
            // only the picture options show.
            case R.id.tv_send_pic:
                if (!isAddPicLayoutShow()) {
                    changeAddPicLayout();
                }
                if (isEmojiShow) {
                    changeEmojiLayout();
                }
                hideKeySoft();
                break;
            // Both close areas just hide the panel; onVisibilityChanged does the cleanup.
            case R.id.view_close_top:
            case R.id.view_close:
                setVisibility(GONE);
                break;
            // Each picture source starts its activity first, then hides the panel; the result goes
            // to the host activity.
            case R.id.btn_sel_pic:
                selPic_Pictures();
                setVisibility(GONE);
                break;
            case R.id.btn_camara:
                selPic_camara();
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Tracks whether the emoji panel is open; flipped only in changeEmojiLayout and read wherever
     * the panel must be closed.
     */
    private boolean isEmojiShow = false;

    /**
     * Opening asks the keyboard to hide and makes the emoji panel visible 10 ms later through a
     * Handler on the calling thread. Closing hides the panel at once. The icon is swapped in both
     * cases.
     */
    public void changeEmojiLayout() {
        if (layout_emoji != null) {
            isEmojiShow = !isEmojiShow;
            if (isEmojiShow) {
                hideKeySoft();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_emoji.setVisibility(View.VISIBLE);
                    }
                }, 10);
                CommUtils.setImageViewResource(btn_emoji, R.drawable.live_biaoqing_v);
            } else {
                layout_emoji.setVisibility(View.GONE);
                CommUtils.setImageViewResource(btn_emoji, R.drawable.live_biaoqing_l);
            }
        }
    }

    /**
     * Uses the window token of the activity's currently focused view; nothing happens when no view
     * has focus or the input method is inactive.
     */
    public void hideKeySoft() {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View view = context.getCurrentFocus();
                if (view != null) {
                    IBinder windowToken = context.getCurrentFocus().getWindowToken();
                    if (imm.isActive() && windowToken != null) {
                        imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
    }

    private boolean isAddPicLayoutShow() {
        if (layout_addPic != null && layout_addPic.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Toggles the picture panel and swaps the two tab backgrounds, so the active tab is blue and
     * the other gray.
     */
    private void changeAddPicLayout() {
        if (isAddPicLayoutShow()) {
            layout_addPic.setVisibility(View.GONE);
            btn_addPic.setBackgroundResource(R.drawable.bg_gray_right_bottom_circle_corner);
            tv_send_message.setBackgroundResource(R.drawable.bg_blue_left_bottom_circle_corner);
        } else {
            layout_addPic.setVisibility(View.VISIBLE);
            btn_addPic.setBackgroundResource(R.drawable.bg_blue_right_bottom_circle_corner);
            tv_send_message.setBackgroundResource(R.drawable.bg_gray_left_bottom_circle_corner);
        }
    }

    private final int time_delay = 10;
    /**
     * The host activity receives camera and gallery results under these two request codes.
     */
    private final int requestCode_camera = 11;
    private final int requestCode_photo = 12;

    // 拍摄照片的方式选图片
    private void selPic_camara() {
        // 指定调用相机拍照后照片的储存路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named after the current millisecond. Its path is committed synchronously to
        // prefs "SolteTro" under "photoPath" before the camera starts, so it can be read back when
        // the result arrives.
        String photoPath = String.format(SolteTroApplication.gFileFolderUpImage + "/%d.jpg", System.currentTimeMillis());
        context.getSharedPreferences("SolteTro", 0).edit().putString("photoPath", photoPath).commit();
        // The file URI goes in EXTRA_OUTPUT so the camera writes the image to the path saved
        // above.
        File f = new File(photoPath);
        Uri uri = Uri.fromFile(f);
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        context.startActivityForResult(intent, requestCode_camera);

    }

    // 发送消息的接口
    private MyMsgSendListener myMsgSendListener;

    /**
     * The listener is called once per successful send, after the panel has hidden.
     */
    public void setMyMsgSendListener(MyMsgSendListener myMsgSendListener) {
        this.myMsgSendListener = myMsgSendListener;
    }

    public interface MyMsgSendListener {
        void myMsgSend();
    }

    // 从图库选照片
    private void selPic_Pictures() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
        }
        intent.setType("image/*");
        context.startActivityForResult(intent, requestCode_photo);
    }

    /**
     * 标记是否发送了消息
     */
    private boolean pressSendBtn = false;

    /**
     * Only changes of this view itself count; visibility changes coming from ancestors are ignored
     * by the changedView check.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE && changedView == this) {
            if (mEditTextContent != null && context != null) {
                context.hideOrShowBottomBar(false);
                mEditTextContent.setFocusable(true);
                mEditTextContent.setFocusableInTouchMode(true);
                mEditTextContent.requestFocus();
                // The keyboard is requested 200 ms after focus on a one-shot Timer, which cancels
                // itself after running.
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mEditTextContent, 0);
                        t.cancel();
                    }
                }, 200);
            }
        } else if (changedView == this && context != null) {
            context.hideOrShowBottomBar(true);
            hideKeySoft();
            if (isAddPicLayoutShow()) {
                changeAddPicLayout();
            }
            if (isEmojiShow) {
                changeEmojiLayout();
            }
            if (mEditTextContent != null) {
                String inputStr = mEditTextContent.getText().toString();
                if (!TextUtils.isEmpty(inputStr)) {
                    buttonSend.setBackgroundResource(R.drawable.bg_blue_circle_corner_5);
                    buttonSend.setTextColor(Color.WHITE);
                } else {
                    buttonSend.setBackgroundResource(R.drawable.bg_f2_boder_gray);
                    buttonSend.setTextColor(0xFF7F7F7F);
                }
                // 点击发送按钮发送消息
                if (pressSendBtn) {
                    // The flag is cleared before the callback, so a later hide without a send does
                    // not notify again.
                    pressSendBtn = false;
                    if (myMsgSendListener != null) {
                        myMsgSendListener.myMsgSend();
                    }
                }
            }
        }
    }
}
