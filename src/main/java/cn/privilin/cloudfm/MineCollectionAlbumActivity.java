/*
 * Hosts a two-page favorites screen: page 0 shows album updates and page 1 the user's collected
 * albums, with a tab row of radio buttons and a sliding underline kept in step with the ViewPager.
 * Swiping or tapping a tab moves both, and startAnimation restyles the tab under the current page.
 * While page 1's fragment is in edit mode, an edit bar replaces the play bar; its cancel, delete
 * and select-all controls act only on page 1 and do nothing on page 0. The activity registers for
 * collection and playback changes in onCreate and drops both in onDestroy; a change can reload the
 * list or end edit mode.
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
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.InterfaceCollectChange;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.widget.DiyRadioCustomMenu;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.MyFavoriteAdapter;

import java.util.ArrayList;

/**
 * 用户的收藏列表
 *
 */
public class MineCollectionAlbumActivity extends BaseSecondFragmentActivity implements
        PlayManager.IPlayInfoChangeCallback, InterfaceCollectChange {
    /**
     * MyPagerAdapter reads this same list; index 0 is updateFragment and index 1 is collFra2,
     * matching the tab order.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private ViewPager mPager;
    private RadioGroup mRadioGroup;

    private Button cancel_btn;//取消
    private RelativeLayout playbar_layout, edit_bar;
    private CheckBox select_check;//全选
    private TextView select_count;//已选
    private Button delete_btn;//删除

    private MyFavoriteAdapter mAdapter;
    private AlbumUpdateFragment updateFragment;
    private CollectionFragment_Child_Album collFra2;

    public static String DIY_RADIO_DATA = "diy_radio_data";

    private PopupWindow pop;
    private View.OnClickListener diyMenuListener;
    /**
     * Radio id passed to the custom-radio activity from the popup; showPopMenu sets it, and it is
     * empty until then.
     */
    private String radio_id = "";

    /**
     * Underline view under the tabs; initView finds it once and startAnimation moves it.
     */
    private View mSelBg;
    /**
     * Margin from CommUtils.dip2px(this, 30); it is taken off both sides of the underline and
     * added as its left offset.
     */
    private int offSelBg;
    /**
     * Page the underline currently sits under; -1 means it has never been drawn, and
     * startAnimation treats that as 0.
     */
    private int mSelectIndex = -1;

    private ArrayList<RadioButton> mBtList = new ArrayList<RadioButton>();

    /**
     * 进行初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collectionalbum);

        mCurActivityShowMenu.add(R.id.menu_set);
        mCurActivityShowMenu.add(R.id.menu_exit);

        // The order matters: initView looks up mPager, select_check and the edit-bar controls,
        // which initViewPager and initDeleteLiestener then use.
        initTitleBar();
        initPlayState();
        initView();
        initViewPager();
        initLiestener();
        initDeleteLiestener();
        // The wait animation is created and hidden at once, so the screen opens without it.
        initWaitGIF();
        hideWaitGIF();
        // Because registration comes before refreshAlbum, a change reported by that refresh can
        // already reach CollectChanged.
        CollectionManager.getInstance().addCollectChange(this);
        CollectionManager.getInstance().refreshAlbum();
        // Removed again in onDestroy.
        PlayManager.getInstance().addPlayInfoChangeCallback(this);
    }


    /**
     * Wires the edit bar; initView must run first because it looks up all three controls.
     */
    private void initDeleteLiestener() {
        cancel_btn.setContentDescription("退出编辑模式");
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // edit toggles, so pressing cancel while editing on page 1 leaves edit mode.
                edit();
            }
        });

        delete_btn.setContentDescription("删除所选专辑");
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only page 1 deletes; the page 0 branch does nothing.
                if (mPager.getCurrentItem() == 0) {

                } else if (mPager.getCurrentItem() == 1) {
                    collFra2.delete();
                }
            }
        });
        select_check.setContentDescription("选择所有专辑");
        select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    select_check.setContentDescription("取消全选");
                    if (mPager.getCurrentItem() == 0) {

                    } else if (mPager.getCurrentItem() == 1) {
                        collFra2.select(true);
                    }
                } else {
                    select_check.setContentDescription("选择所有专辑");
                    if (mPager.getCurrentItem() == 0) {

                    } else if (mPager.getCurrentItem() == 1) {
                        // When the box is unchecked, by the user or from code through
                        // updateSelectCheck(false), items are cleared only if all of them were
                        // selected, so a partial selection survives an uncheck made from code.
                        if (collFra2.isAllSelect()) {
                            collFra2.select(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Toggles edit mode on page 1 and takes setEdit's result as the new state: true swaps the play
     * bar for the edit bar, false restores the play bar and resets the checkbox and the 已选 count
     * to 0.
     */
    public void edit() {
        if (mPager.getCurrentItem() == 0) {
        } else if (mPager.getCurrentItem() == 1) {
            if (collFra2.setEdit()) {
                playbar_layout.setVisibility(View.GONE);
                edit_bar.setVisibility(View.VISIBLE);
            } else {
                playbar_layout.setVisibility(View.VISIBLE);
                edit_bar.setVisibility(View.GONE);
                updateSelectCheck(false);
                updateSelectCount(0);
            }
        }
    }



    /**
     * Returns true at the first true flag; an empty list, or one with every flag false, gives
     * false.
     */
    private boolean isHaveDelete(ArrayList<Boolean> isDelete) {
        for(int i=0;i<isDelete.size();i++) {
            if(isDelete.get(i)) {
                return true;
            }
        }
        return false;
    }



    private void initLiestener() {

    }

    private void initView() {
        offSelBg = CommUtils.dip2px(this, 30);

        // The guard stops a second call from adding the buttons twice.
        if (mBtList.size() == 0) {
            // Tries every resource id from rg_0 to rg_2 inclusive; an id that the layout does not
            // hold gives null and is skipped.
            for (int i = R.id.ablumOrder_rg_0; i <= R.id.ablumOrder_rg_2; i++) {
                RadioButton iv = (RadioButton) findViewById(i);
                if (iv != null) {
                    mBtList.add(iv);
                    iv.setBackgroundResource(R.drawable.btn_bg);
                }
            }
        }

        if (mSelBg == null) {
            mSelBg = (View) findViewById(R.id.tab_bg_view);
            ViewGroup.LayoutParams lp = mSelBg.getLayoutParams();
            // The underline is one tab's share of the screen minus offSelBg on each side; for
            // example, 1080 px wide, 3 buttons and offSelBg 60 give 360 - 120 = 240.
            lp.width = CommUtils.getScreenWidth() / mBtList.size() - offSelBg * 2;
        }

        setTitle(R.string.activty_title_collection_album);
        mRadioGroup = (RadioGroup) findViewById(R.id.ablumOrder_rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the first two buttons map to pages; any other checked id leaves the pager
                // where it is.
                switch (checkedId) {
                    case R.id.ablumOrder_rg_0:
                        mPager.setCurrentItem(0, true);
                        break;
                    case R.id.ablumOrder_rg_1:
                        mPager.setCurrentItem(1, true);
                        break;
                }
            }
        });

        mPager = (ViewPager) findViewById(R.id.mPager);
        CommUtils.changeViewTabPagerSpeedScroll(mPager);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                startAnimation(arg0);
                switch (arg0) {
                    case 0:
                        mRadioGroup.check(R.id.ablumOrder_rg_0);
                        // Page 0's list is reloaded each time that page is shown.
                        updateFragment.refreshList();
                        break;
                    case 1:
                        // Edit mode is ended before page 1 is shown, which resets the bars and the
                        // selection count.
                        if (collFra2.isEditState()) {
                            exitEditState();
                        }
                        mRadioGroup.check(R.id.ablumOrder_rg_1);
                        collFra2.changeHeadinesState(true);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        playbar_layout = (RelativeLayout) findViewById(R.id.playbar_layout);
        edit_bar = (RelativeLayout) findViewById(R.id.edit_bar);
        select_check = (CheckBox) findViewById(R.id.select_check);
        select_count = (TextView) findViewById(R.id.select_count);
        delete_btn = (Button) findViewById(R.id.delete_btn);

        diyMenuListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                switch (arg0.getId()) {
                    case R.id.diylayout:
                        pop.dismiss();
                        break;
                    case R.id.diylayout2:
                        // Opens the custom radio screen for the id stored by showPopMenu.
                        ActivityUtils.startCustomRadioActivity(getApplicationContext(), radio_id);
                        pop.dismiss();
                        break;
                }
            }
        };
        // Any key pressed on the popup closes it and consumes the event.
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                pop.dismiss();
                return true;
            }
        };
        this.pop = DiyRadioCustomMenu.getMenu(this, diyMenuListener, null, onKeyListener);
    }

    /**
     * Slides the underline from the old page to the new one, then restyles the tabs. The step w is
     * screen width divided by page count: 1080 px and 2 pages give 540, so moving from 0 to 1 with
     * offSelBg 60 goes from 60 to 600 px, and setFillAfter keeps it there after the 300 ms.
     */
    private synchronized void startAnimation(int index) {
        if (mSelectIndex == -1) {
            mSelectIndex = 0;
        }
        int w = CommUtils.getScreenWidth() / fragmentList.size();
        TranslateAnimation ta = new TranslateAnimation(offSelBg + mSelectIndex * w, offSelBg + index
                * w, 0, 0);
        ta.setDuration(300);
        ta.setFillAfter(true);
        mSelBg.startAnimation(ta);
        mSelectIndex = index;
        // Only the button whose index equals the new page gets bold text and the tab_sel color;
        // every other button gets plain text and tab_def.
        for (int i = 0; i < mBtList.size(); i++) {
            RadioButton curTv = mBtList.get(i);
            if (i == mSelectIndex) {
                curTv.getPaint().setFakeBoldText(true);
                float fontSize = getResources().getDimension(R.dimen.tab_text_hl_font);
                curTv.setTextColor(getResources().getColor(R.color.tab_sel));
            } else {
                curTv.getPaint().setFakeBoldText(false);
                float fontSize = getResources().getDimension(R.dimen.tab_text_font);
                curTv.setTextColor(getResources().getColor(R.color.tab_def));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, brings the underline and tab styling back in line with the current page.
        startAnimation(mPager.getCurrentItem());
    }

    private void initViewPager() {
        // The fragment receives select_check in its constructor, so it can reach the select-all
        // box itself.
        collFra2 = new CollectionFragment_Child_Album(select_check);
        updateFragment = new AlbumUpdateFragment();
        fragmentList.add(updateFragment);
        fragmentList.add(collFra2);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), this, fragmentList);
        mPager.setAdapter(adapter);
        // The screen opens on the collection page.
        mPager.setCurrentItem(1);
    }

    /**
     * Returns the prebuilt fragments from the activity's list in order; page titles are empty, and
     * the radio group above the pager carries the labels.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, Activity mActivity, ArrayList<Fragment> list) {
            super(fm);
            fragmentList = list;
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

    public void updateSelectCheck(boolean checked) {
        select_check.setChecked(checked);
    }

    public void updateSelectCount(int count) {
        select_count.setText("已选" + count);
    }

    /**
     * Unlike edit, this always ends edit mode: it restores the play bar, turns off the fragment's
     * edit state only when page 1 is current, and resets the checkbox and count.
     */
    public void exitEditState() {
        playbar_layout.setVisibility(View.VISIBLE);
        edit_bar.setVisibility(View.GONE);
        if (mPager.getCurrentItem() == 1) {
            collFra2.edite(false);
        }
        updateSelectCheck(false);
        updateSelectCount(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayManager.getInstance().removePlayInfoChangeCallback(this);
        CollectionManager.getInstance().removeCollectChange(this);
    }

    /**
     * The popup is anchored to the bottom of all_layout; rid is read only when the second menu
     * entry is clicked, so storing it after the popup is shown is enough.
     */
    public void showPopMenu(String rid) {
        pop.showAtLocation((View) findViewById(R.id.all_layout), Gravity.BOTTOM, 0, 0);
        radio_id = rid;
    }

    @Override
    public void playInfoChanged() {
        // Any change in playback info while page 1 is showing ends edit mode.
        if (mPager.getCurrentItem() == 1 && collFra2 != null) {
            exitEditState();
        }
    }

    @Override
    public void playIndexChanged() {
    }
    /**
     * One-way form of edit: on page 1 it enters edit mode when setEdit returns true, and it never
     * leaves edit mode.
     */
    public void inToEdit() {
        if (mPager.getCurrentItem() == 0) {

        } else if (mPager.getCurrentItem() == 1) {
            if (collFra2.setEdit()) {
                playbar_layout.setVisibility(View.GONE);
                edit_bar.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void CollectChanged() {
        // Reloads page 1's list each time the collection manager reports a change.
        if (collFra2 != null) {
            collFra2.updateCollectionList();
        }
    }
}
