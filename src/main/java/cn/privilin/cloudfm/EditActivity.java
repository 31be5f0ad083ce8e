/*
 * A full-screen text entry screen that returns the trimmed text to its caller as the "msg" extra
 * with RESULT_OK. The send button and the keyboard's send or enter key both finish the screen with
 * the result, but only when the text is not empty. Tapping the surrounding view closes it without
 * a result. An emoji panel bound to the edit box can be toggled, and opening it hides the soft
 * keyboard.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.widget.EmojiView;
import cn.soltetro.widget.PasteEditText;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

public class EditActivity extends BaseFragmentActivity{
	
	private PasteEditText bullet_send_edit;// 输入信息框
	private ImageView btn_emoji;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transparent_edit);
		bullet_send_edit = (PasteEditText) findViewById(R.id.bullet_send_edit);
		// Tapping the text box closes the emoji panel so that the panel and the keyboard do not
		// both show.
		bullet_send_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideEmojiView();
			}
		});
		btn_emoji = (ImageView) findViewById(R.id.btn_emoji);
		btn_emoji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// layout_emoji is assigned further down in onCreate, but this handler runs only
				// after a click, by which time the field is set.
				if (layout_emoji.getVisibility() == View.GONE) {
					showEmojiview();
				} else {
					hideEmojiView();
				}
			}
		});
		layout_emoji = (EmojiView) findViewById(R.id.layout_emoji);
		layout_emoji.setEditView(bullet_send_edit);
		bullet_send_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId,
									KeyEvent event) {
								// The event is null for some editor actions, so it is checked
								// before reading its key code.
								if (actionId == EditorInfo.IME_ACTION_SEND
										|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {// 点击回车或者发送都触发发送事件
									String msg = bullet_send_edit.getText().toString().trim();
									if (!TextUtils.isEmpty(msg)) {
										Intent intent = new Intent();
										intent.putExtra("msg", msg);
										setResult(RESULT_OK, intent);
										finish();
										hideKeySoft();
									} 
									// The send or enter action is used up even when the text is
									// empty, so the screen stays open and no default handling
									// follows.
									return true;
								}
								return false;
							}
						});
		findViewById(R.id.bullet_send_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String msg = bullet_send_edit.getText().toString().trim();
						if (!TextUtils.isEmpty(msg)) {
							Intent intent = new Intent();
							intent.putExtra("msg", msg);
							setResult(RESULT_OK, intent);
							finish();
							hideKeySoft();
						}
					}
				});
		findViewById(R.id.bullet_send_click_view).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing here calls setResult with nothing, so the caller gets the
						// default canceled result.
						finish();
						hideKeySoft();
					}
				});
	}
	
	@Override
	public boolean isFullSrceen() {
		return true;
	}
	
	private EmojiView layout_emoji;
	// 隐藏表情
	private void hideEmojiView() {
		layout_emoji.setVisibility(View.GONE);
		CommUtils.setImageViewResource(btn_emoji, R.drawable.live_biaoqing_l);
	}

	// 显示表情
	private void showEmojiview() {
		layout_emoji.setVisibility(View.VISIBLE);
		CommUtils.setImageViewResource(btn_emoji, R.drawable.live_biaoqing_v);
		hideKeySoft();
	}
}
