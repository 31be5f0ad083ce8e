/*
 * Drives a search screen whose six pager tabs show combined and per-category results for a
 * keyword, typed or spoken. A search from the keyboard, the search button or voice empties every
 * tab, records the keyword in a history of at most ten entries saved to a file, and starts
 * searches on the five category fragments. haveAllsearch counts calls down from five; at zero it
 * merges the category lists into listAllData and messages the first tab. The tab strip and pager
 * stay in step because changePage and the pager's page listener both move one sliding highlight,
 * while recognizer callbacks and voiceFlag drive a bottom voice popup.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.JsonParser;
import cn.soltetro.utils.ObjectUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class SearchActivity extends BaseSecondFragmentActivity implements
		OnClickListener {
	/**
	 * Number of pager pages: the combined tab at index 0 plus five category tabs.
	 */
	private static final int PAGE_COUNT = 6; // 页数
	/**
	 * Number of category searches started per query (indices 1 to 5); whichsearch is reset to this
	 * before each round so haveAllsearch knows when all have reported.
	 */
	private static final int ITEMCOUNT = 5;
	/**
	 * Message code posted to the first fragment's handler once the merged listAllData is ready.
	 */
	public final static int SEARCH_ALL_MSG_WHAT_OK = 10011;
	private EditText et_search;
	private ViewPager mpager;
	private ImageView btn_back;
	private ImageView btn_search;
	private String savePath = "";
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	/**
	 * The five category lists are filled from outside this class (they are public); listAllData is
	 * rebuilt from them, in a fixed order, when a search round completes.
	 */
	public ArrayList<GeneralBaseData> listAllData = new ArrayList<GeneralBaseData>();// 全部数据
	public ArrayList<GeneralBaseData> listStaData = new ArrayList<GeneralBaseData>();
	public ArrayList<GeneralBaseData> listAlmData = new ArrayList<GeneralBaseData>();
	public ArrayList<GeneralBaseData> listChaData = new ArrayList<GeneralBaseData>();
	public ArrayList<GeneralBaseData> listDjData = new ArrayList<GeneralBaseData>();
	public ArrayList<GeneralBaseData> listCommunityData = new ArrayList<GeneralBaseData>();

	private String kwd = "";
	private final int SetEditText = 1;
	/**
	 * Countdown of category searches still outstanding; haveAllsearch decrements it and acts at
	 * zero or below.
	 */
	private int whichsearch = 0;

	/**
	 * Most recent first, capped at ten entries by addHistory and persisted to savePath.
	 */
	private ArrayList<String> searchHistory = new ArrayList<String>();// 保存历史纪录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchactivity_4);
		savePath = FileUtils.getAppBasePath() + "searchHistory.dat";
		// The stored object is cast to a list of strings without a type check; a null result keeps
		// the empty list.
		Object oj = ObjectUtils.loadObjectData(savePath);
		if (oj != null) {
			searchHistory = (ArrayList<String>) oj;
		}
		addHandler(mHandler);
		// The incoming keyword is passed to every fragment through the shared Bundle and shown in
		// the search box.
		kwd = getIntent().getStringExtra("kwd");
		whichsearch = ITEMCOUNT;
		// The order below matters: findView needs kwd, initViewPager needs mpager, and
		// initTabGroup animates the highlight, which divides by the fragment count set up in
		// initViewPager.
		clearlistdata();
		findView();
		initViewPager();
		initTabGroup();
		backListener();
		initWaitGIF();
		// Places the cursor after the prefilled keyword so typing continues at its end.
		final Editable etext = et_search.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			Selection.setSelection(spanText, etext.length());
		}
		// The recognizer reports its init result to mInitListener, which toasts any non-zero code.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		iatDialog = new RecognizerDialog(this, mInitListener);
	}

	public void clearlistdata() {
		listAllData.clear();
		listStaData.clear();
		listAlmData.clear();
		listChaData.clear();
		listDjData.clear();
		listCommunityData.clear();
	}

	private void addlist(ArrayList<GeneralBaseData> templist) {
		for (int i = 0; i < templist.size(); i++) {
			listAllData.add(templist.get(i));
		}
	}

	private boolean isSearching = false;// 是否正在搜索
	/**
	 * Each call counts one finished category search. For example, after a new search whichsearch
	 * is 5; the fifth call brings it to 0, clears searching state and both wait indicators, and
	 * rebuilds listAllData as stations, albums, chapters, DJs, then community. Earlier calls only
	 * decrement.
	 */
	public void haveAllsearch() {
		whichsearch--;
		if (whichsearch <= 0) {
			isSearching = false;
			listAllData.clear();
			hideWaitDialog();
			hideWaitGIF();
			addlist(listStaData);
			addlist(listAlmData);
			addlist(listChaData);
			addlist(listDjData);
			addlist(listCommunityData);
			Message msg = new Message();
			msg.what = SEARCH_ALL_MSG_WHAT_OK;
			// The first page is cast to SearchALLFragment, so index 0 must keep holding that type;
			// the message is only sent if that fragment has a handler.
			if (fragments != null && fragments.size() > 0
					&& ((SearchALLFragment) fragments.get(0)).handler != null)
				((SearchALLFragment) fragments.get(0)).handler
						.sendMessageDelayed(msg, 1);
		}
	}

	/**
	 * Maps a header label to its category page: 电台 to 1, 栏目 to 2, 节目 to 3, 主播 to 4, 社区 to 5,
	 * matching the fragment order built in initViewPager. Any other label leaves the page
	 * unchanged; the label must not be null because equals is called on it.
	 */
	public void whichHeaderPress(String whichPress) {
		// 切换TAB
		if (whichPress.equals("电台")) {
			mpager.setCurrentItem(1, true);
		} else if (whichPress.equals("主播")) {
			mpager.setCurrentItem(4, true);
		} else if (whichPress.equals("栏目")) {
			mpager.setCurrentItem(2, true);
		} else if (whichPress.equals("节目")) {
			mpager.setCurrentItem(3, true);

		} else if (whichPress.equals("社区")) {
			mpager.setCurrentItem(5, true);

		}
	}

	/**
	 * One Bundle carrying kwd is shared by all six fragments. Their positions here are relied on
	 * elsewhere: the search handlers cast fragments.get(0) to fragments.get(5) to exactly these
	 * types.
	 */
	private void initViewPager() {
		Bundle mBundle = null;
		mBundle = new Bundle();
		mBundle.putString("kwd", kwd);
		// Marks a search as running from the start, so the box and button ignore new searches
		// until haveAllsearch reaches zero.
		isSearching = true;
		SearchALLFragment allfm = new SearchALLFragment();
		allfm.setArguments(mBundle);
		fragments.add(allfm);// 全部

		SearchStationFragment sfm = new SearchStationFragment();
		sfm.setArguments(mBundle);
		fragments.add(sfm);// 电台
		SearchAlbumFragment afm = new SearchAlbumFragment();
		afm.setArguments(mBundle);
		fragments.add(afm);// 栏目
		SearchChapterFragment cfm = new SearchChapterFragment();
		cfm.setArguments(mBundle);
		fragments.add(cfm);// 节目
		SearchDJFragment dfm = new SearchDJFragment();
		dfm.setArguments(mBundle);
		fragments.add(dfm);
		SearchCommunityFragment cofm = new SearchCommunityFragment();
		cofm.setArguments(mBundle);
		fragments.add(cofm);
		// A limit of 5 with six pages keeps every fragment alive whichever page is shown, so their
		// lists and handlers survive tab switches.
		mpager.setOffscreenPageLimit(5);

		PagerAdapter mPagerAdapter = new SearchPagerAdapter(
				getSupportFragmentManager(), fragments);

		mpager.setAdapter(mPagerAdapter);
		mpager.setCurrentItem(0);
		CommUtils.changeViewTabPagerSpeedScroll(mpager);
		mpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// 移动选中背景
				startAnimation(position);
			}
		});

	}

	/**
	 * Hands the pager the prebuilt fragments by position instead of creating them; it holds the
	 * activity's own list, so clearData emptying that list also makes getCount return 0.
	 */
	private static class SearchPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<BaseFragment> fragments;
		private Fragment mFragment;

		public SearchPagerAdapter(FragmentManager fm,
								  ArrayList<BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	private int offSelBg;

	/**
	 * Collects the tab views by walking resource ids from serch_tab_bt_1 up to serch_tab_bt_6,
	 * which assumes those ids are consecutive integers; ids in that range with no view are
	 * skipped.
	 */
	private void initTabGroup() {
		offSelBg = CommUtils.dip2px(this, 10);

		View root = findViewById(R.id.tab_container);
		if (mBtList.size() == 0) {
			for (int i = R.id.serch_tab_bt_1; i <= R.id.serch_tab_bt_6; i++) {
				TextView iv = (TextView) root.findViewById(i);
				if (iv != null) {
					mBtList.add(iv);
					iv.setBackgroundResource(R.drawable.btn_bg);
					iv.setOnClickListener(this);
				}
			}
		}

		if (mSelBg == null) {
			mSelBg = root.findViewById(R.id.tab_bg_view);
			final ViewGroup.LayoutParams lp = mSelBg.getLayoutParams();
			// The highlight spans one tab minus a margin on each side. For example, a 1080 px
			// screen with six tabs and a 10 dp margin of 30 px gives 1080 / 6 - 60 = 120 px.
			lp.width = CommUtils.getScreenWidth() / mBtList.size() - offSelBg
					* 2;
		}
		// In onCreate initViewPager has already added six fragments, so this padding with nulls is
		// skipped there.
		if (fragments.size() == 0) {
			for (int i = 0; i < PAGE_COUNT; i++) {
				fragments.add(null);
			}
		}

		changePage(0);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id >= R.id.serch_tab_bt_1 && id <= R.id.serch_tab_bt_6) {
			// The tab index is the id's distance from the first tab id, again relying on
			// consecutive ids; clicking the tab already selected does nothing.
			int index = id - R.id.serch_tab_bt_1;
			if (mSelectIndex != index) {
				changePage(id - R.id.serch_tab_bt_1);
			}
		}
	}

	/**
	 * Moves the highlight before switching page; the pager's onPageSelected then calls
	 * startAnimation again, but from the already-updated index, so the bar does not jump back.
	 */
	public void changePage(int index) {
		startAnimation(index);
		mpager.setCurrentItem(index);

	}

	private int mSelectIndex = -1;
	private View mSelBg;
	private ArrayList<TextView> mBtList = new ArrayList<TextView>();

	/**
	 * Slides the highlight from the old tab to the new one and restyles every tab. With a 1080 px
	 * screen and six fragments w is 180; going from tab 0 to tab 2 with a 30 px margin animates x
	 * from 30 to 390 over 300 ms. mSelectIndex of -1 means no selection yet and is treated as tab
	 * 0.
	 */
	private synchronized void startAnimation(int index) {
		if (mSelectIndex == -1) {
			mSelectIndex = 0;
		}
		// Divides by the fragment count, so this must not run while the fragment list is empty.
		final int w = CommUtils.getScreenWidth() / fragments.size();
		TranslateAnimation ta = new TranslateAnimation(offSelBg + mSelectIndex
				* w, offSelBg + index * w, 0, 0);

		ta.setDuration(300);
		// Keeps the bar at the end position, since the animation does not move the view's layout.
		ta.setFillAfter(true);
		mSelBg.startAnimation(ta);
		mSelectIndex = index;

		for (int i = 0; i < mBtList.size(); i++) {
			final TextView curTv = mBtList.get(i);
			// The selected tab gets fake-bold text and the tab_sel colour; all others get normal
			// weight and tab_def.
			if (i == mSelectIndex) {
				curTv.getPaint().setFakeBoldText(true);
				final float fontSize = getResources().getDimension(
						R.dimen.tab_text_hl_font);
				curTv.setTextColor(getResources().getColor(R.color.tab_sel));
			} else {
				curTv.getPaint().setFakeBoldText(false);
				final float fontSize = getResources().getDimension(
						R.dimen.tab_text_font);
				curTv.setTextColor(getResources().getColor(R.color.tab_def));
			}
		}
	}

	private void findView() {
		mpager = (ViewPager) findViewById(R.id.mpager);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		// The microphone beside the search box starts voice search.
		findViewById(R.id.btn_voice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceSearch();
			}
		});
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setText(kwd);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  android.view.KeyEvent event) {
				// Only the keyboard's search action triggers a query; any other action falls
				// through to return false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String condition = et_search.getText().toString();
					if (!TextUtils.isEmpty(condition)) {
						hideKeySoft();
						// While a round is running the keyboard search is ignored without
						// feedback.
						if (!isSearching) {
							whichsearch = ITEMCOUNT;
							isSearching = true;
							((SearchALLFragment) fragments.get(0)).clearList();
							((SearchStationFragment) fragments.get(1))
									.clearList();
							((SearchAlbumFragment) fragments.get(2))
									.clearList();
							((SearchChapterFragment) fragments.get(3))
									.clearList();
							((SearchDJFragment) fragments.get(4)).clearList();
							((SearchCommunityFragment) fragments.get(5))
									.clearList();
							addHistory(et_search.getText().toString());
							whichsearch = ITEMCOUNT;
							isSearching = true;
							((SearchStationFragment) fragments.get(1))
									.search(condition);
							((SearchAlbumFragment) fragments.get(2))
									.search(condition);
							((SearchChapterFragment) fragments.get(3))
									.search(condition);
							((SearchDJFragment) fragments.get(4))
									.search(condition);
							((SearchCommunityFragment) fragments.get(5))
									.search(condition);
							// Empties the activity's own category lists after the five searches
							// are dispatched.
							clearlistdata();
						}
					} else {
						// An empty box shows the "please enter a search condition" toast instead
						// of searching.
						Toast.makeText(SearchActivity.this, "请输入搜索条件",
								Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false lets the editor also run its default handling of the action.
				return false;
			}
		});
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same sequence as the keyboard path, but the running-search check comes first, so
				// an empty box during a search shows no toast.
				if (!isSearching) {
					String condition = et_search.getText().toString();
					if (!TextUtils.isEmpty(condition)) {
						hideKeySoft();
						((SearchALLFragment) fragments.get(0)).clearList();
						((SearchStationFragment) fragments.get(1)).clearList();
						((SearchAlbumFragment) fragments.get(2)).clearList();
						((SearchChapterFragment) fragments.get(3)).clearList();
						((SearchDJFragment) fragments.get(4)).clearList();
						((SearchCommunityFragment) fragments.get(5))
								.clearList();
						addHistory(et_search.getText().toString());
						whichsearch = ITEMCOUNT;
						isSearching = true;

						((SearchStationFragment) fragments.get(1))
								.search(condition);
						((SearchAlbumFragment) fragments.get(2))
								.search(condition);
						((SearchChapterFragment) fragments.get(3))
								.search(condition);
						((SearchDJFragment) fragments.get(4))
								.search(condition);
						((SearchCommunityFragment) fragments.get(5))
								.search(condition);

						clearlistdata();
					} else {
						Toast.makeText(SearchActivity.this, "请输入搜索条件",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	/**
	 * Clears the box before listening because recognizer results are appended to it rather than
	 * replacing it.
	 */
	protected void startVoiceSearch() {
		hideKeySoft();
		setParam();
		et_search.setText(null);
		showMorePopupWindow();
		mIat.startListening(recognizerListener);
	}

	/**
	 * 添加历史纪录
	 */
	public void addHistory(String condition) {
		// Moves an existing keyword to the front instead of storing it twice. For example, [a, b,
		// c] plus b gives [b, a, c]; an eleventh distinct entry pushes the oldest off the end.
		if (searchHistory.contains(condition)) {
			searchHistory.remove(condition);
		}
		searchHistory.add(0, condition);
		if (searchHistory.size() > 10) {
			searchHistory.remove(searchHistory.size() - 1);
		}
		// The whole list is rewritten to savePath on every addition.
		ObjectUtils.saveObjectData(searchHistory, savePath);
	}

	private void backListener() {
		new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					CommUtils.setViewBackgroundResource(v,
							R.drawable.comm_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					CommUtils.setViewBackgroundResource(v,
							R.drawable.comm_unpressed);
				}
				return false;
			}
		};
		btn_back = (ImageView) findViewById(R.id.btn_back);
		// The back button closes this activity through ActivityUtils.
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.finishActivity(SearchActivity.this);
			}
		});
	}

	@Override
	public void hideKeySoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding is skipped when the input method manager reports it is not active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the recognizer, then detaches the adapter and empties the shared fragment list
		// before the activity is torn down.
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
		}
		clearData();
		super.onDestroy();
	}

	/**
	 * fragments is the same list the pager adapter holds, so clearing it before detaching the
	 * adapter leaves the pager with no pages.
	 */
	private void clearData() {
		if (fragments != null) {
			fragments.clear();
			if (mpager != null) {
				mpager.removeAllViews();
				mpager.setAdapter(null);
			}
		}
	}

	private SpeechRecognizer mIat;

	/**
	 * Must run before each startListening, since it first resets all recognizer parameters.
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写语言
		String lag = "mandarin";
		// With lag fixed to mandarin, the else branch sets zh_cn with a mandarin accent.
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "0");
		// 设置音频保存路径
		mIat.setParameter("asr_audio_path",
				SolteTroApplication.gFileFolder + "/iflytek/" + "wavaudio.pcm");
	}

	/**
	 * Unlike the button path, this does not check empty text, but it is ignored while a search is
	 * in progress. Voice input uses it once the final result arrives.
	 */
	protected void handleSearchText(String condition) {
		if (isSearching) {
			return;
		}
		{
			// Set before any work so a second final result or button press during this round
			// returns early.
			isSearching = true;
			hideKeySoft();
			((SearchALLFragment) fragments.get(0)).clearList();
			((SearchStationFragment) fragments.get(1)).clearList();
			((SearchAlbumFragment) fragments.get(2)).clearList();
			((SearchChapterFragment) fragments.get(3)).clearList();
			((SearchDJFragment) fragments.get(4)).clearList();
			((SearchCommunityFragment) fragments.get(5)).clearList();
			// Records the box text rather than condition; on the voice paths these are the same
			// text.
			addHistory(et_search.getText().toString());
			whichsearch = ITEMCOUNT;
			((SearchStationFragment) fragments.get(1)).search(condition);
			((SearchAlbumFragment) fragments.get(2)).search(condition);
			((SearchChapterFragment) fragments.get(3)).search(condition);
			((SearchDJFragment) fragments.get(4)).search(condition);
			((SearchCommunityFragment) fragments.get(5)).search(condition);

			clearlistdata();
		}
	}

	private RecognizerDialog iatDialog;
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each partial result is appended to the box and the cursor kept at its end; only the
			// last one starts a search.
			String text = JsonParser.parseIatResult(results.getResultString());
			Log.d("voice", text + " last: " + isLast);
			et_search
			.append(text);
			et_search.setSelection(et_search.length());
			if(isLast){
				handleSearchText(et_search.getText().toString());
			}
		}

		@Override
		public void onError(SpeechError error) {
			Log.d("voice", error.getPlainDescription(true));
		}

	};
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Any non-zero init code is shown in a toast reading that initialisation failed with
			// that error code.
			if (code != 0) {
				CommUtils.showToast(SearchActivity.this, "初始化失败,错误码：" + code);
			}
		}
	};

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// Recording is ready: voiceFlag 0 makes the cancel and yes buttons stop listening and
			// close the popup; here only cancel is shown and the title says to start speaking.
			voiceFlag = 0;
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
			if (voiceTitle != null) {
				voiceTitle.setTextColor(0xFF565656);
				voiceTitle.setText("开始说话");
			}
			if (noBtn != null) {
				noBtn.setText("取消");
			}
			if (no1Btn != null) {
				no1Btn.setVisibility(View.GONE);
			}
			if (yesBtn != null) {
				yesBtn.setVisibility(View.GONE);
				yesBtn.setText("是");
			}
			if (showImage != null) {
				CommUtils.setCacheImageResource(showImage, R.drawable.voice_open);
			}
		}

		@Override
		public void onError(SpeechError error) {
			// Failure state: voiceFlag -1 turns the yes button into a retry that clears the box
			// and listens again, and the title turns red.
			voiceFlag = -1;
			// 此回调表示：会话发生错误
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
			if (voiceTitle != null) {
				voiceTitle.setTextColor(Color.RED);
				voiceTitle.setText("无法识别");
			}
			if (noBtn != null) {
				noBtn.setText("取消");
			}
			if (no1Btn != null) {
				no1Btn.setVisibility(View.GONE);
			}
			if (yesBtn != null) {
				yesBtn.setVisibility(View.VISIBLE);
				yesBtn.setText("重试");
			}
			if (showImage != null) {
				CommUtils.setCacheImageResource(showImage, R.drawable.voice_error);
			}
		}

		@Override
		public void onEndOfSpeech() {
			// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
			if (progress != null) {
				// Recognition has begun on the captured audio, so the spinner shows until onResult
				// or onError.
				progress.setVisibility(View.VISIBLE);
			}
			if (voiceTitle != null) {
				voiceTitle.setText("正在识别");
			}
			if (showImage != null) {
				CommUtils.setCacheImageResource(showImage, R.drawable.voice_close);
			}
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			et_search
					.append(text);
			et_search.setSelection(et_search.length());
			if (isLast) {
				voiceFlag = 1;
				// 此回调表示：语音输入完成
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
				if (voiceTitle != null) {
					voiceTitle.setText("你想搜索的是\"" + et_search.getText().toString()
							+ "\"吗？");
				}
				if (noBtn != null) {
					no1Btn.setVisibility(View.VISIBLE);
					noBtn.setText("取消");
				}
				if (no1Btn != null) {
					no1Btn.setText("不是");
					no1Btn.setVisibility(View.VISIBLE);
				}
				if (yesBtn != null) {
					yesBtn.setVisibility(View.VISIBLE);
					yesBtn.setText("是");
				}
				if (showImage != null) {
					CommUtils.setCacheImageResource(showImage, R.drawable.voice_close);
				}
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
			// 按音量切换图标
			if (volumeImage != null) {
				// Volume picks one of four icons: 0, 1 to 10, 11 to 20, and anything else,
				// including values above 20.
				if (volume == 0) {
					CommUtils.setCacheImageResource(volumeImage, R.drawable.volume1);
				} else if (volume > 0 && volume <= 10) {
					CommUtils.setCacheImageResource(volumeImage, R.drawable.volume3);
				} else if (volume > 10 && volume <= 20) {
					CommUtils.setCacheImageResource(volumeImage, R.drawable.volume4);
				} else {
					CommUtils.setCacheImageResource(volumeImage, R.drawable.volume5);
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};


	/**
	 * Handler message codes for sliding the voice panel in and for dismissing the popup once it
	 * has slid out.
	 */
	private final int Voice_Show = 1003;
	private final int Voice_Hide = 1004;
	/**
	 * Length in ms of both panel animations, also used as the delay before the popup is dismissed.
	 */
	public final int POPWINDOW_DURATION_Share = 300;

	private TextView voiceTitle;
	private Button yesBtn;
	private Button noBtn;
	private Button no1Btn;
	private ProgressBar progress;
	private ImageView showImage;
	private ImageView volumeImage;
	private PopupWindow voicePopupWindow;

	/**
	 * True while the slide-out animation runs, so repeated hide requests do not start it again.
	 */
	private boolean hideMoreWindowing = false;
	private int voiceFlag = 0;// 0未完成 1正常 -1失败

	/**
	 * Creates the popup once and reuses it, but looks up its views and rebinds button listeners on
	 * every show.
	 */
	public void showMorePopupWindow() {
		if (voicePopupWindow == null) {
			initMorePopupWindow();
		}
		voiceFlag = 0;
		voiceTitle = (TextView) voicePopupWindow.getContentView()
				.findViewById(R.id.title);
		yesBtn = (Button) voicePopupWindow.getContentView().findViewById(
				R.id.yesBtn);
		noBtn = (Button) voicePopupWindow.getContentView()
				.findViewById(R.id.noBtn);
		no1Btn = (Button) voicePopupWindow.getContentView().findViewById(
				R.id.no1Btn);
		showImage = (ImageView) voicePopupWindow.getContentView()
				.findViewById(R.id.showImage);
		volumeImage = (ImageView) voicePopupWindow.getContentView()
				.findViewById(R.id.volumeImage);
		progress = (ProgressBar) voicePopupWindow.getContentView()
				.findViewById(R.id.progress);
		noBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel always closes the popup; while still listening (flag 0) it first stops
				// the recognizer so it does not keep recording.
				if (voiceFlag == 0) {
					mIat.stopListening();
					hideMorePopupWindow();
				} else if (voiceFlag == 1) {
					hideMorePopupWindow();
				} else if (voiceFlag == -1) {
					hideMorePopupWindow();
				}
			}
		});
		no1Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "No" only acts after a finished result: it clears the box and listens again
				// without closing the popup.
				if (voiceFlag == 1) {
					et_search.setText("");
					mIat.startListening(recognizerListener);
				}
			}
		});
		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voiceFlag == 0) {
					mIat.stopListening();
					hideMorePopupWindow();
				} else if (voiceFlag == 1) {
					handleSearchText(et_search.getText().toString());
					hideMorePopupWindow();
				} else if (voiceFlag == -1) {
					et_search.setText("");
					mIat.startListening(recognizerListener);
				}
			}
		});

		// The panel is shown invisible and its slide-in is posted through the handler rather than
		// run here, so it starts on a later turn of the message loop.
		voicePopupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		voicePopupWindow.getContentView().findViewById(R.id.contentLayout)
				.setVisibility(View.INVISIBLE);
		mHandler.sendEmptyMessageDelayed(Voice_Show,
				0);
	}

	private void initMorePopupWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.voice_search_layout, null, false);
		voicePopupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		voicePopupWindow.setOutsideTouchable(true);
		popupWindow_view.setFocusableInTouchMode(true);
		popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key while the popup is showing, not only back, starts the hide animation and
				// is consumed.
				boolean ret = false;
				if (voicePopupWindow.isShowing()) {
					hideMorePopupWindow();
					ret = true;
				}
				return ret;
			}
		});

		// 在触摸界面空白处，该弹出窗消失
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (voicePopupWindow.isShowing()) {
					hideMorePopupWindow();
				}
				return false;
			}
		});
		voicePopupWindow.setFocusable(true);
		voicePopupWindow.setTouchable(true);
	}

	protected void hideMorePopupWindow() {
		// Needs the popup to exist, so it must only be called after showMorePopupWindow has run.
		if (voicePopupWindow.isShowing() && !hideMoreWindowing) {
			hideMoreWindowing = true;
			int h;
			View animView = voicePopupWindow.getContentView().findViewById(
					R.id.contentLayout);
			h = animView.getHeight();
			// Slides the panel down by its own height; fillAfter keeps it off-screen until
			// Voice_Hide dismisses the popup after the same 300 ms.
			TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
			tla.setDuration(POPWINDOW_DURATION_Share);
			tla.setInterpolator(new AccelerateDecelerateInterpolator());
			tla.setFillAfter(true);
			animView.startAnimation(tla);
			mHandler.sendEmptyMessageDelayed(Voice_Hide,
					POPWINDOW_DURATION_Share);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			View animView;
			int h;
			switch (msg.what) {
				case Voice_Show:
					animView = voicePopupWindow.getContentView().findViewById(
							R.id.contentLayout);
					animView.setVisibility(View.VISIBLE);
					// Starts the panel one panel-height below its place and slides it up to its
					// layout position.
					h = animView.getHeight();
					TranslateAnimation tla = new TranslateAnimation(0, 0, h, 0);
					tla.setDuration(POPWINDOW_DURATION_Share);
					tla.setInterpolator(new AccelerateDecelerateInterpolator());
					tla.setFillAfter(true);
					animView.startAnimation(tla);
					break;
				case Voice_Hide:
					// Clears the hide guard so the next hide request can animate again, then
					// dismisses the popup if it is still showing.
					hideMoreWindowing = false;
					if (voicePopupWindow != null && voicePopupWindow.isShowing()) {
						voicePopupWindow.dismiss();
					}
					break;
			}
		}

	};
}
