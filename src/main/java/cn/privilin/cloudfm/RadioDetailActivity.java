/*
 * Shows the albums of one radio channel. The RadioData passed in the launching intent sets the
 * screen title and its id is used to load the album list through a GetAlbumListByChannelIDPage.
 * That page reports back through the handler, which redraws the list adapter and switches between
 * the list and the empty view.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.soltetro.protocol.GetAlbumListByChannelIDPage;
import cn.soltetro.protocol.RadioData;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;

import java.io.Serializable;

public class RadioDetailActivity extends BaseFragmentActivity {

	private CommonListAdapter adapter;
	public static final String DATA = "data";
	private RadioData baseData;
	private ListView listView;

	/**
	 * Created lazily on the first refreshPage call and reused afterwards, so repeated refreshes
	 * share one request object and its mData.
	 */
	private GetAlbumListByChannelIDPage page;

	// 事件处理
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 68310:
			case 68311:
			case 68312:
				updateList();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initUI runs before initData so that the title bar and adapter exist before the title is
	 * replaced and the load starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_radio);
		initUI();
		initData(getIntent());
	}

	/**
	 * Only the handler calls this, after the page has posted a result, so page is set by then; a
	 * null or empty mData shows the empty view instead of hiding it.
	 */
	protected void updateList() {
		if (adapter != null)
			adapter.setGeneralBaseDataList(page.mData, 35);
		if (page.mData != null && page.mData.size() > 0) {
			hideNothingView();
		} else {
			showNothingView();
		}
	}

	/**
	 * With no intent or no DATA extra, the screen keeps the default title from initUI and never
	 * starts a load.
	 */
	private void initData(Intent intent) {
		if (intent == null)
			return;
		Serializable obj = intent.getSerializableExtra(DATA);
		if (obj == null)
			return;
		baseData = (RadioData) obj;
		setTitle(baseData.name);
		refreshPage();
	}

	private void refreshPage() {
		if (page == null) {
			page = new GetAlbumListByChannelIDPage("", "", handler, this);
			page.setShowWaitDialogState(false);
		}
		page.refresh(baseData.id);
	}

	public void initUI() {
		initTitleBar();
		setTitle("电台信息");
		initPlayState();
		listView = (ListView) findViewById(R.id.listView);
		adapter = new CommonListAdapter(this);
		listView.setAdapter(adapter);
	}

}
