/*
 * Builds a horizontally scrolling row of radio-button tabs from a GetTagsData list and slides a
 * highlight view under the selected tab. The view then scrolls so that tab sits at the screen
 * centre. Each tab's pixel width is recorded in length_titls, and getDis sums those widths to find
 * a tab's left edge, which both the highlight animation and the scroll offset use. refresh swaps
 * in a new list and rebuilds through refreshUI, which selects defaultPos via changeTo. User taps
 * only reach the listener, so the highlight moves when changeTo is called.
 */
package cn.privilin.cloudfm.fragments;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.soltetro.protocol.GetTagsData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

import java.util.ArrayList;

public class ClassificationTitleFragment extends CommenInitFragment implements
		RadioGroup.OnCheckedChangeListener {
	private int countLimit = 5;// 一页最多显示5个按钮 ，超出的左右滑动
	private RadioGroup layout_title_rg;
	private View tab_bg_view;
	/**
	 * -1 until the first animation, which then treats the previous tab as tab 0.
	 */
	private int mSelectIndex = -1;
	private onTabChangeListener listener;
	private ArrayList<RadioButton> radioButtons;
	private int defaultW;
	/**
	 * Highlight inset in pixels (10dp) on each side of a tab; setLineLp subtracts it twice from
	 * the tab width.
	 */
	private int offSelBg;
	private int defaultPos = 0;
	private HorizontalScrollView layout1;
	
	/**
	 * Pixel width of each tab in button order, appended by initRadioButton, so entry i matches
	 * radioButtons entry i.
	 */
	private ArrayList<Integer> length_titls = new ArrayList<>();

	public interface onTabChangeListener {
		public void onchanged(String text, int pos);
	}

	@Override
	public void initUI() {
		tab_bg_view = rootView.findViewById(R.id.tab_bg_view);
		layout_title_rg = (RadioGroup) rootView
				.findViewById(R.id.layout_title_rg);
		layout1 = (HorizontalScrollView) rootView.findViewById(R.id.layout1);
		layout1.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						try {
							// Scroll offset that centres the default tab: with tabs 200px wide, a
							// 1000px screen and defaultPos 4, this is 800 + 100 - 500 = 400.
							layout1.smoothScrollTo(
									getDis(defaultPos)
											+ length_titls.get(defaultPos) / 2
											- CommUtils.getScreenWidth() / 2, 0);
							// Only reached when the scroll did not throw, so if length_titls is
							// still empty the listener stays and retries on the next layout pass.
							layout1.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		/** 公共的 */
		{
			refreshUI();
			defaultW = CommUtils.getScreenWidth() / countLimit;
			offSelBg = CommUtils.dip2px(getActivity(), 10);
			
			setLineLp(defaultPos);
			// getDis(0) is 0, so this starts at offSelBg and, over 10ms with fill-after,
			// effectively places the bar under the default tab at once.
			TranslateAnimation ta = new TranslateAnimation(offSelBg
					+ getDis(0) * defaultW, offSelBg + (defaultPos < length_titls.size() ? getDis(defaultPos) : 0), 0, 0);
			ta.setDuration(10);
			ta.setFillAfter(true);
			tab_bg_view.startAnimation(ta);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/** 设置bg width */
	private void setLineLp(int pos) {
		ViewGroup.LayoutParams lp = tab_bg_view.getLayoutParams();
		// Before any tabs exist, the bar falls back to an even share of the screen minus both
		// insets.
		if (length_titls.size() > 0) {
			lp.width = length_titls.get(pos) - offSelBg * 2;
		} else {
			lp.width = CommUtils.getScreenWidth() / countLimit - offSelBg * 2;
		}
		tab_bg_view.setLayoutParams(lp);
	}

	public void refreshUI() {

		// Does nothing until initUI has found the radio group; a list given earlier is built when
		// initUI calls back here.
		if (layout_title_rg != null && datas.size() > 0) {
			// With 3 tags countLimit drops to 3 and initUI runs again. Its nested refreshUI then
			// takes the else branch, because size equals countLimit, and builds tabs at least a
			// third of the screen wide.
			if (datas.size() < countLimit) { // 太少了 不需要水平滚动
				countLimit = datas.size();
				initUI();
			} else {
				layout_title_rg.removeAllViews();
				if (radioButtons == null) {
					radioButtons = new ArrayList<>();
				} else {
					radioButtons.clear();
				}
				length_titls.clear();
				for (int i = 0; i < datas.size(); i++) {
					GetTagsData data = datas.get(i);
					RadioButton rb = initRadioButton(data.name);
					radioButtons.add(rb);
					layout_title_rg.addView(rb);
				}
				// Checked before the listener is registered on the next line, so building the row
				// does not report a selection; changeTo then finds this button already checked.
				layout_title_rg.check(radioButtons.get(defaultPos).getId());
				layout_title_rg.setOnCheckedChangeListener(this);

				changeTo(defaultPos);
			}
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_title_cb_scroll_h;
	}

	public void init(onTabChangeListener listener) {
		this.listener = listener;
	}

	private RadioButton initRadioButton(String text) {
		RadioButton radioButton = (RadioButton) inflater.inflate(
				R.layout.radiobutton_title, null);
		// w默认
		int w_default = CommUtils.getScreenWidth() / countLimit;
		// w文字
		int w_text = (text.length() + 1)
				* CommUtils.dip2px(getActivity(), 15);
		// 最终
		int w = w_default > w_text ? w_default : w_text;
		length_titls.add(w);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				w,
				CommUtils.dip2px(getActivity(), 45));

		radioButton.setText(text);
		radioButton.setLayoutParams(lp);
		return radioButton;
	}

	/**
	 * Left edge of a tab: with widths [216, 225, 216], index 2 gives 441.
	 */
	private int getDis(int index) {
		int dis = 0;
		for (int i = 0; i < index; i++) {
			dis += length_titls.get(i);
		}
		return dis;
	}

	private synchronized void startAnimation(int index) {
		if (mSelectIndex == -1) {
			mSelectIndex = 0;
		}
		// The bar first takes the new tab's width, then slides from the old tab's left edge to the
		// new one's, both shifted by offSelBg.
		setLineLp(index);
		int fromX = getDis(mSelectIndex);
		int toX = getDis(index);
		TranslateAnimation ta = new TranslateAnimation(offSelBg + fromX, offSelBg + toX, 0, 0);
		ta.setDuration(300);
		ta.setFillAfter(true);
		tab_bg_view.startAnimation(ta);
		mSelectIndex = index;

		for (int i = 0; i < radioButtons.size(); i++) {
			RadioButton curTv = radioButtons.get(i);
			if (i == mSelectIndex) {
				TextPaint tp = curTv.getPaint();
				tp.setFakeBoldText(true);
				// Checking a different button here makes the group report it through
				// onCheckedChanged to the listener.
				curTv.setChecked(true);
				tp.setTextSize(getResources().getDimension(
						R.dimen.tab_text_hl_font));
			} else {
				TextPaint tp = curTv.getPaint();
				curTv.setChecked(false);
				tp.setFakeBoldText(false);
				tp.setTextSize(getResources().getDimension(
						R.dimen.tab_text_font));
			}
		}
	}

	public void changeTo(int index) {
		try {
			startAnimation(index);
			layout1.smoothScrollTo(
					getDis(index) + length_titls.get(index) / 2
							- CommUtils.getScreenWidth() / 2, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checkedId of -1, after a cleared check, finds no view and reports nothing.
		RadioButton rb = (RadioButton) group.findViewById(checkedId);

		if (rb != null) {
			// The position comes from radioButtons rather than the id, because these buttons are
			// inflated at runtime.
			int pos = radioButtons.indexOf(rb);
			if (listener != null) {
				listener.onchanged(rb.getText().toString(), pos);
			}
		}
	}

	/**
	 * The list the row is built from; refresh replaces it by reference.
	 */
	ArrayList<GetTagsData> datas = new ArrayList<GetTagsData>();

	public void refresh(ArrayList<GetTagsData> mData) {
		// Passing the same list instance again is ignored, so changes made inside it are not
		// rebuilt. countLimit is reset so a longer list is not held to an earlier short list's
		// count.
		if (mData != null && mData != datas) {
			datas = mData;
			countLimit = 5;
			refreshUI();
		}
	}

	/** 滚动到指定位置 */
	public void setDefaultPos(int defaultTagsPos) {
		// A negative value keeps the current default, which starts at 0. 0 is stored too, so a
		// position found in an earlier tag list does not outlive a list that lacks that tag.
		if (defaultTagsPos >= 0) {
			this.defaultPos = defaultTagsPos;
		}
	}

}
