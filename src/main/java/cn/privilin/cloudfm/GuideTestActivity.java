/*
 * Runs a guide screen where the user picks a gender and one of eight occupation tiles before
 * continuing, or skips straight to the main screen. initUI binds the views, labels the eight
 * Layout_GuidePreItem tiles and puts them in a CustomRadioGroup. The group's change callback, the
 * gender taps and onResume each re-run updateButtonState, so the start button is usable only once
 * both choices exist. Starting passes the gender text and the checked tile's name to
 * GuideTest2Activity. Skipping builds a default preference list through getDefaultPre and
 * initDataHold, saves it via PreferenceKeeper and then opens the main activity; both paths finish
 * this activity.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PreferenceKeeper;
import cn.soltetro.utils.PreferenceKeeper.PreferenceData;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the gender layouts, start button and skip view, and as the
 * listener for tile checks in the radio group.
 */
public class GuideTestActivity extends BaseFragmentActivity implements View.OnClickListener, CustomRadioGroup.OnCheckChangedListener {

    private
    RelativeLayout male;
    private
    RelativeLayout mFemale;
    private
    ImageView mSelected_male;

    private
    ImageView mSelected_female;

    private
    ImageButton mButton;

    private
    ImageView mSkipView;

    private Layout_GuidePreItem mItem0;

    private Layout_GuidePreItem mItem1;

    private Layout_GuidePreItem mItem2;

    private Layout_GuidePreItem mItem3;

    private Layout_GuidePreItem mItem4;

    private Layout_GuidePreItem mItem5;

    private Layout_GuidePreItem mItem6;

    private Layout_GuidePreItem mItem7;

    private
    CustomRadioGroup mCustomRadioGroup;

    /**
     * Gender text sent as the "gender" extra; it stays null until a gender layout is tapped, and
     * the start button stays disabled until then.
     */
    private
    String mGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide_pre);
        initUI();
    }

    private void initUI() {
        male = (RelativeLayout) findViewById(R.id.layout_male);
        mFemale = (RelativeLayout) findViewById(R.id.layout_female);
        male.setOnClickListener(this);
        mFemale.setOnClickListener(this);
        mSelected_male = (ImageView) findViewById(R.id.image_male_selected);
        mSelected_female = (ImageView) findViewById(R.id.image_female_selected);

        mButton = (ImageButton) findViewById(R.id.start_test);
        mButton.setOnClickListener(this);

        mSkipView = (ImageView) findViewById(R.id.skip);
        mSkipView.setOnClickListener(this);

        mItem0 = (Layout_GuidePreItem) findViewById(R.id.work0);
        mItem0.updateViewLayout(R.drawable.image_work0, "互联网");
        mItem1 = (Layout_GuidePreItem) findViewById(R.id.work1);
        mItem1.updateViewLayout(R.drawable.image_work1, "媒体");
        mItem2 = (Layout_GuidePreItem) findViewById(R.id.work2);
        mItem2.updateViewLayout(R.drawable.image_work2, "学生");
        mItem3 = (Layout_GuidePreItem) findViewById(R.id.work3);
        mItem3.updateViewLayout(R.drawable.image_work3, "艺术");
        mItem4 = (Layout_GuidePreItem) findViewById(R.id.work4);
        mItem4.updateViewLayout(R.drawable.image_work4, "金融");
        mItem5 = (Layout_GuidePreItem) findViewById(R.id.work5);
        mItem5.updateViewLayout(R.drawable.image_work5, "公务员");
        mItem6 = (Layout_GuidePreItem) findViewById(R.id.work6);
        mItem6.updateViewLayout(R.drawable.image_work6, "服务制造");
        mItem7 = (Layout_GuidePreItem) findViewById(R.id.work7);
        mItem7.updateViewLayout(R.drawable.image_work7, "其他");

        // The group keeps a single checked tile among the eight; getCheckedView returns null until
        // one is checked, and updateButtonState relies on that.
        mCustomRadioGroup = new CustomRadioGroup();
        mCustomRadioGroup.addItemView(mItem0);
        mCustomRadioGroup.addItemView(mItem1);
        mCustomRadioGroup.addItemView(mItem2);
        mCustomRadioGroup.addItemView(mItem3);
        mCustomRadioGroup.addItemView(mItem4);
        mCustomRadioGroup.addItemView(mItem5);
        mCustomRadioGroup.addItemView(mItem6);
        mCustomRadioGroup.addItemView(mItem7);

        mCustomRadioGroup.setOnChangeListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates the start button on each resume; on the first pass neither a gender nor a
        // tile is chosen, so the button starts disabled.
        updateButtonState();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_male:
                // Acts only while the male mark is hidden, so a repeated tap keeps the selection
                // instead of toggling it off; showing one mark hides the other, which keeps the
                // gender choice exclusive.
                if (mSelected_male.getVisibility() == View.GONE) {
                    mSelected_male.setVisibility(View.VISIBLE);
                    mSelected_female.setVisibility(View.GONE);
                    mGender = "男";
                    updateButtonState();
                }
                break;
            case R.id.layout_female:
                if (mSelected_female.getVisibility() == View.GONE) {
                    mSelected_female.setVisibility(View.VISIBLE);
                    mSelected_male.setVisibility(View.GONE);
                    updateButtonState();
                    mGender = "女";
                }
                break;
            case R.id.start_test:
                Intent intent = new Intent(this, GuideTest2Activity.class);
                intent.putExtra("gender", mGender);
                // getCheckedView is not null here, because updateButtonState leaves the button
                // clickable only while a tile is checked.
                intent.putExtra("work", mCustomRadioGroup.getCheckedView().getName());
                ActivityUtils.startActivity(this, intent);
                finish();
                break;
            case R.id.skip:
                // The default preference set is saved before the main activity opens, and finish
                // then closes this guide.
                saveDefaultPre();
                ActivityUtils.startMainActivity(this, "", null, true);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the saved list in two parts: the type 1 defaults from getDefaultPre come first, then
     * one type 0 entry for each holder that initDataHold registered in mAllPreDatas, in creation
     * order. Holders with ids "10002" and "10001" also get titleType 2 and 1; the other entries
     * keep that field's default.
     */
    private void saveDefaultPre() {
        initDataHold();

        ArrayList<PreferenceData> pData = getDefaultPre();

        ArrayList<PreferenceData> pData2 = new ArrayList<PreferenceKeeper.PreferenceData>();

        for (itemDataHolder data : mAllPreDatas) {
            if (!pData2.contains(data)) {
                PreferenceData preData = new PreferenceData();
                preData.id = data.id;
                preData.name = data.name;
                preData.type = 0;
                if (preData.id.equals("10002")) {
                    preData.titleType = 2;
                } else if (preData.id.equals("10001")) {
                    preData.titleType = 1;
                }
                pData2.add(preData);
            }
        }
        pData.addAll(pData2);

        PreferenceKeeper.getInstance().saveData(pData);
    }

    @Override
    public void onChanged(Layout_GuidePreItem view, boolean isChecked) {
        updateButtonState();
    }

    private void updateButtonState() {
        // True only when a tile is checked and either gender mark is visible; for example, a
        // checked tile with no gender gives false, so the button stays disabled, unfocusable and
        // unclickable.
        boolean enable = (mCustomRadioGroup.getCheckedView() != null)
                && (mSelected_female.getVisibility() == View.VISIBLE || mSelected_male.getVisibility() == View.VISIBLE);
        mButton.setEnabled(enable);
        mButton.setFocusable(enable);
        mButton.setClickable(enable);
    }

    /**
     * Fixed default categories in display order, each of type 1; the first entry has an empty id.
     */
    private ArrayList<PreferenceData> getDefaultPre() {
        ArrayList<PreferenceData> result = new ArrayList<PreferenceKeeper.PreferenceData>();
        result.add(getPreferenceData("精彩直播", ""));
        result.add(getPreferenceData("综艺八卦", "recommend_category_12"));
        result.add(getPreferenceData("搞笑吐槽", "recommend_category_1"));
        result.add(getPreferenceData("脱口秀", "recommend_category_31"));
        result.add(getPreferenceData("王牌节目", "special_list_396"));
        result.add(getPreferenceData("优听剧场", "special_list_397"));
        result.add(getPreferenceData("创业极客", "recommend_category_28"));
        result.add(getPreferenceData("亲子", "recommend_category_27"));
        result.add(getPreferenceData("相声", "recommend_category_26"));
        return result;
    }

    private PreferenceData getPreferenceData(String name, String id) {
        PreferenceData p1 = new PreferenceData();
        p1.id = id;
        p1.type = 1;
        p1.name = name;
        return p1;
    }


    /**
     * Filled as a side effect of constructing itemDataHolder objects, so initDataHold must run
     * before this list is read.
     */
    private List<itemDataHolder> mAllPreDatas;

    /**
     * Creates the category holders and the two entries with ids "10001" and "10002". The local
     * variables are not read afterwards, because each constructor appends its object to
     * mAllPreDatas, and that list's order decides the saved order.
     */
    private void initDataHold() {
        //新闻资讯
        itemDataHolder xwzx = new itemDataHolder();
        xwzx.name = "新闻资讯";
        xwzx.id = "recommend_category_25";
        xwzx.drawableId = R.drawable.image_xwzx;

        //男女内参
        itemDataHolder nnnc = new itemDataHolder();
        nnnc.name = "男女内参";
        nnnc.id = "recommend_category_2";
        nnnc.drawableId = R.drawable.image_nnnc;

        //星座运势
        itemDataHolder xzys = new itemDataHolder();
        xzys.name = "星座运势";
        xzys.id = "special_list_398";
        xzys.drawableId = R.drawable.image_xzys;

        //英语学习
        itemDataHolder yyxx = new itemDataHolder();
        yyxx.name = "英语学习";
        yyxx.id = "album_list_9_英语";
        yyxx.drawableId = R.drawable.image_yyxx;

        //汽车
        itemDataHolder qc = new itemDataHolder();
        qc.name = "汽车";
        qc.id = "special_list_399";
        qc.drawableId = R.drawable.image_qc;

        //音乐治愈系
        itemDataHolder yyzyx = new itemDataHolder();
        yyzyx.name = "音乐治愈系";
        yyzyx.id = "recommend_category_6";
        yyzyx.drawableId = R.drawable.image_yyzyx;

        //提升充电
        itemDataHolder tscd = new itemDataHolder();
        tscd.name = "提升充电";
        tscd.id = "recommend_category_9";
        tscd.drawableId = R.drawable.image_tscd;

        //文化品味
        itemDataHolder whpw = new itemDataHolder();
        whpw.name = "文化品味";
        whpw.id = "recommend_category_8";
        whpw.drawableId = R.drawable.image_whpw;

        //健康养生
        itemDataHolder jkys = new itemDataHolder();
        jkys.name = "健康养生";
        jkys.id = "recommend_category_10";
        jkys.drawableId = R.drawable.image_jkys;

        //财经
        itemDataHolder cj = new itemDataHolder();
        cj.name = "财经";
        cj.id = "recommend_category_11";
        cj.drawableId = R.drawable.image_cj;

        //军事
        itemDataHolder js = new itemDataHolder();
        js.name = "军事";
        js.id = "recommend_category_7";
        js.drawableId = R.drawable.image_jsh;

        //优主播
        itemDataHolder yzb = new itemDataHolder();
        yzb.name = "优主播";
        yzb.id = "recommend_star_dj";
        yzb.drawableId = R.drawable.image_cyjk;

        //18禁
        itemDataHolder j18 = new itemDataHolder();
        j18.name = "18禁";
        j18.id = "recommend_category_32";
        j18.drawableId = R.drawable.image_18j;

        //精彩直播
        itemDataHolder jczb = new itemDataHolder();
        // This holder and the two below set no drawableId, which leaves it at 0.
        jczb.name = "精彩直播";
        jczb.id = "";

        //收藏电台
        itemDataHolder pkdRadio = new itemDataHolder();
        pkdRadio.name = "收藏电台";
        pkdRadio.id = "10001";

        //订阅专辑
        itemDataHolder pkdAlbum = new itemDataHolder();
        pkdAlbum.name = "订阅专辑";
        pkdAlbum.id = "10002";
    }

    /**
     * Inner class so its constructor can reach the activity's mAllPreDatas; it creates the list on
     * first construction and registers itself there, which is how initDataHold collects its
     * entries.
     */
    class itemDataHolder {
        String name;
        String id;
        int drawableId;

        public itemDataHolder() {
            if (null == mAllPreDatas) {
                mAllPreDatas = new ArrayList<GuideTestActivity.itemDataHolder>();
            }

            if (!mAllPreDatas.contains(this)) {
                mAllPreDatas.add(this);
            }
        }
    }
}
