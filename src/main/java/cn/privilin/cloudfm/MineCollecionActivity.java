/*
 * Favorites screen: a ViewPager holding one CollectionFragment_Child page, with an edit bar, a
 * play bar and a custom-radio popup menu. It registers with PlayManager and CollectionManager in
 * onCreate, removes both in onDestroy, and passes their callbacks on to the fragment. Delete,
 * select-all, cancel and the edit toggles act on the fragment only when page 0 is current. Edit
 * mode hides the play bar and shows the edit bar; leaving it resets the select-all box and the
 * count to 0. showPopMenu stores a radio id that the popup's second item passes on when it opens
 * the custom radio screen.
 */
package cn.privilin.cloudfm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.InterfaceCollectChange;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.widget.DiyRadioCustomMenu;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.MyFavoriteAdapter;

import java.util.ArrayList;

public class MineCollecionActivity extends BaseSecondFragmentActivity implements  PlayManager.IPlayInfoChangeCallback, InterfaceCollectChange{

	private ViewPager mPager;
	
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	private CollectionFragment_Child collFra1;
	private CheckBox select_check;
	private TextView select_count; 
	private RelativeLayout playbar_layout; 
	private RelativeLayout edit_bar;
	private Button delete_btn;
	private Button cancel_btn;
	
	private PopupWindow pop;
	private View.OnClickListener diyMenuListener;

	public static String DIY_RADIO_DATA = "diy_radio_data";
	
	private MyFavoriteAdapter mAdapter;
	/**
	 * Written by showPopMenu and read when the diylayout2 item is clicked.
	 */
	private String radio_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.DebugLog("Welcome.onCreate " + this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_collection_listview);
		// Removed again in onDestroy, so play callbacks reach the fragment only while this
		// activity exists.
		PlayManager.getInstance().addPlayInfoChangeCallback(this);
		
		initTitleBar();
		initView();
		initViewPager();
		initLiestener();
		initDeleteLiestener();
		// The wait indicator is created and then hidden at once.
		initWaitGIF();
		hideWaitGIF();
		// The listener is added before refreshRadio, so a change that the refresh reports can
		// reach CollectChanged.
		CollectionManager.getInstance().addCollectChange(this);
		CollectionManager.getInstance().refreshRadio();
		
	}
	
	private void initDeleteLiestener(){
		
		delete_btn.setContentDescription("删除所选专辑");
		delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Page 0 is the only page, so only there does delete reach the fragment.
				if(mPager.getCurrentItem()==0){
					collFra1.delete();
				}
			}
		});
		
		cancel_btn.setContentDescription("退出编辑模式");
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit();
			}
		});
		
		select_check.setContentDescription("选择所有专辑");
		select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					if(mPager.getCurrentItem()==0){
						select_check.setContentDescription("取消全选");
						collFra1.select(true);
					}
					
				}else{
					if(mPager.getCurrentItem()==0){
						select_check.setContentDescription("选择所有专辑");
						// Unchecking clears the selection only when every item was selected; an
						// uncheck while only some are selected leaves those selected.
						if (collFra1.isAllSelect()){
							collFra1.select(false);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Acts on the result of setEdit: true shows the edit bar, false restores the play bar and
	 * resets the check box and count to 0. The cancel button also calls this.
	 */
	public void edit(){
		if(mPager.getCurrentItem()==0){
			if(collFra1.setEdit()){
				playbar_layout.setVisibility(View.GONE);
				edit_bar.setVisibility(View.VISIBLE);
			}else{
				playbar_layout.setVisibility(View.VISIBLE);
				edit_bar.setVisibility(View.GONE);
				updateSelectCheck(false);
				updateSelectCount(0);
			}
		}
	}
	
	/**
	 * Returns true at the first true entry; an empty list or all false gives false.
	 */
	private boolean isHaveDelete(ArrayList<Boolean> isDelete){
		boolean isCanDelete = false;
		for(int i=0;i<isDelete.size();i++){
			if(isDelete.get(i)){
				isCanDelete = true;
				break;
			}
		}
		return isCanDelete;
	}
	
	private void initLiestener(){

	}
	
	private void initView(){
		setTitle(R.string.activty_title_collection_radio);
		// The second right-hand title button is hidden on this screen.
		mRight2Btn.setVisibility(View.GONE);
		
		mPager = (ViewPager)findViewById(R.id.mPager);
		findViewById(R.id.customRadio).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.startCustomRadioActivity(MineCollecionActivity.this);
			}
		});
		
		playbar_layout = (RelativeLayout)findViewById(R.id.playbar_layout);
		edit_bar = (RelativeLayout)findViewById(R.id.edit_bar);
		select_check = (CheckBox)findViewById(R.id.select_check);
		select_count = (TextView)findViewById(R.id.select_count);
		
		delete_btn = (Button)findViewById(R.id.delete_btn);
		cancel_btn = (Button)findViewById(R.id.cancel_btn);
		
		diyMenuListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.diylayout2:
					ActivityUtils.startCustomRadioActivity(getApplicationContext(), radio_id);
					pop.dismiss();
					break;
				case R.id.diylayout:
					pop.dismiss();
					break;
				default:
					break;
				}
				
			}
		};
		
		// Any key dismisses the popup and is consumed by returning true.
		View.OnKeyListener onKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				pop.dismiss();
				return true;
			}
		};
		
		// Built once here and reused by every showPopMenu call.
		pop = DiyRadioCustomMenu.getMenu(this, diyMenuListener, null, onKeyListener);
		
	}

	
	private void initViewPager(){
		
		// The fragment gets the select-all box so it can update the box itself.
		collFra1 = new CollectionFragment_Child(select_check);
		
		fragmentList.add(collFra1);

		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), this, fragmentList);
		mPager.setAdapter(adapter);
	}
	
	/**
	 * Serves the fragments already built in the list instead of creating new ones; every page
	 * title is empty.
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> fragmentList;
		public MyPagerAdapter(FragmentManager fm, Activity mActivity, ArrayList<Fragment> list) {
			super(fm);
			this.fragmentList = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
		return "";
		}

	}
	
	public void updateSelectCheck(boolean isChecked){
		select_check.setChecked(isChecked);
	}
	
	public void updateSelectCount(int count) {
		select_count.setText("已选"+count);
	}

	/**
	 * Forces non-edit mode through edite(false), so unlike edit() the result does not depend on
	 * the current state.
	 */
	public void exitEditState() {
		playbar_layout.setVisibility(View.VISIBLE);
		edit_bar.setVisibility(View.GONE);
		collFra1.edite(false);
		updateSelectCheck(false);
		updateSelectCount(0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		PlayManager.getInstance().removePlayInfoChangeCallback(this);
		CollectionManager.getInstance().removeCollectChange(this);
	}
	
	public void showPopMenu(String rid){
		// Anchored to the bottom of all_layout; radio_id is stored right after, before any menu
		// item can be clicked.
		pop.showAtLocation((View) findViewById(R.id.all_layout), Gravity.BOTTOM, 0, 0);
		radio_id = rid;
	}

	@Override
	public void playInfoChanged() {
		if (collFra1!=null)
			collFra1.notifyDataSetChanged();
	}
	
	@Override
	public void playIndexChanged() {
		if (collFra1!=null)
			collFra1.playIndexChanged();
	}
	
	/***
	 * 进入编辑模式
	 */
	public void inToEdit(){
		// Only a true result from setEdit changes the bars; on false nothing here is updated.
		if(mPager.getCurrentItem()==0){
			if(collFra1.setEdit()){
				playbar_layout.setVisibility(View.GONE);
				edit_bar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void CollectChanged() {
		if (collFra1!=null)
			collFra1.updateCollectionList();
	}
}
