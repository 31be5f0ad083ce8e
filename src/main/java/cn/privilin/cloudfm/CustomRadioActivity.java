/*
 * Builds a CollectionBean of type radio from the two fields and writes it with
 * CollectionManager.add. fillFrom runs once in onCreate; it fills the form and decides mEditRid.
 * save checks the name and the address scheme, then uses mEditRid as the id when it is set, or a
 * fresh id made from the custom prefix and the current time.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.privilin.cloudfm.bean.CollectionBean;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;

import java.util.ArrayList;

/**
 * 自建电台: the user adds a radio of their own by name and stream address; it is kept with the
 * favourite radios (collection type "radio", id "custom_…"). Opened with the extra "rid" of a
 * collected radio or album, the form starts from that item; when that item is itself a custom
 * radio, saving changes it instead of adding one.
 */
public class CustomRadioActivity extends BaseSecondFragmentActivity {

	public static final String EXTRA_RID = "rid";

	private EditText mName;
	private EditText mUrl;
	/**
	 * When null, saving makes a new id; it is set only by fillFrom.
	 */
	private String mEditRid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_radio);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle(R.string.mine_custom_radio);
		mName = (EditText) findViewById(R.id.custom_radio_name);
		mUrl = (EditText) findViewById(R.id.custom_radio_url);
		String rid = getIntent().getStringExtra(EXTRA_RID);
		if (!TextUtils.isEmpty(rid)) {
			fillFrom(rid);
		}
		findViewById(R.id.custom_radio_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Searches radios first, then albums; the first bean whose rid matches fills the form and ends
	 * the search. An unknown rid leaves the form empty.
	 */
	private void fillFrom(String rid) {
		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		ArrayList<CollectionBean> all = new ArrayList<CollectionBean>();
		all.addAll(CollectionManager.getInstance().getCollList(db, CollectionBean.TYPE_RADIO));
		all.addAll(CollectionManager.getInstance().getCollList(db, CollectionBean.TYPE_ALBUM));
		for (CollectionBean b : all) {
			if (rid.equals(b.rid)) {
				mName.setText(b.ChannelName);
				// Albums carry no stream address here, so only their name is copied.
				if (CollectionBean.TYPE_RADIO.equals(b.type)) {
					mUrl.setText(b.ChannelAddress);
				}
				// Only a radio that CommUtils.isFromSrvRadio rejects keeps its rid; a server radio
				// or an album is saved as a new custom entry.
				if (!CommUtils.isFromSrvRadio(rid) && CollectionBean.TYPE_RADIO.equals(b.type)) {
					mEditRid = rid;
				}
				return;
			}
		}
	}

	private static boolean isStreamUrl(String url) {
		String u = url.toLowerCase();
		return u.startsWith("http://") || u.startsWith("https://") || u.startsWith("rtsp://")
				|| u.startsWith("rtmp://") || u.startsWith("mms://");
	}

	private void save() {
		String name = mName.getText().toString().trim();
		String url = mUrl.getText().toString().trim();
		// The name is checked after trimming, so a name of only spaces is refused.
		if (name.length() == 0) {
			showToast("请输入电台名称");
			return;
		}
		if (!isStreamUrl(url)) {
			showToast("请输入正确的播放地址");
			return;
		}
		CollectionBean b = new CollectionBean();
		b.type = CollectionBean.TYPE_RADIO;
		b.rid = mEditRid != null ? mEditRid : CommUtils.CUSTOM_RADIO_PREFIX + System.currentTimeMillis();
		// ChannelID is set to the same value as rid.
		b.ChannelID = b.rid;
		b.ChannelName = name;
		b.ChannelAddress = url;
		int ret = CollectionManager.getInstance().add(DatabaseHelper.getInstance(getApplicationContext()), b,
				CollectionManager.OP_ADD);
		// A negative result counts as failure, and the screen stays open so the user can try
		// again.
		if (ret < 0) {
			showToast("保存失败");
			return;
		}
		showToast("已保存到我的收藏");
		finish();
	}
}
