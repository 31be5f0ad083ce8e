/*
 * Builds one host tile for a three-column grid: a square image with two text lines below it. The
 * constructor inflates sec_recom_grid_dj_layout, sizes it from the screen width, then binds the
 * item through setData. Clicks on the tile go to whatever item is bound at the moment of the
 * click. The image URL comes from the background of a Content or the logo of a
 * ContentGeneralBaseData, and empty text lines are hidden.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LayoutDj{

    ImageView image;
    TextView title, subTitle;
    RelativeLayout image_layout;
    View clickview;
    public View mView;
    private ContentBaseData mData;

    public LayoutDj(Context context, ViewGroup parent,
            ContentBaseData contentBaseData) {
        init(context, parent, contentBaseData);
    }

    private void init(Context context, ViewGroup parent,
            ContentBaseData contentBaseData) {
        mData = (ContentBaseData) contentBaseData;
        initView(context, parent);
        setData(contentBaseData);
    }

    private void initView(Context context, ViewGroup parent) {
        mView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.sec_recom_grid_dj_layout, parent, false);
        RelativeLayout rl = (RelativeLayout) mView;
        image_layout = (RelativeLayout) rl.findViewById(R.id.image_layout);
        title = (TextView) rl.findViewById(R.id.title);
        subTitle = (TextView) rl.findViewById(R.id.subtitle);
        clickview = (View) rl.findViewById(R.id.clickview);
        
        //设置字体大小
        title.setTextSize(14);
        subTitle.setTextSize(13);

        image = (ImageView) rl.findViewById(R.id.image);
        // Width example: on a 1080 px screen where 4 dp is 12 px, sw = 1056, each tile is 1056/3 =
        // 352 px wide, and the image box is 352*80/100 = 281 px square after integer division.
        int padding = CommUtils.dip2px(context, 4);
        int sw = CommUtils.getScreenWidth() - 2 * padding;
        int w = sw / 3;
        // The root has layout params here only because it was inflated with a non-null parent;
        // inflating with a null parent would leave them null.
        rl.getLayoutParams().width = w;
        w = w * 80 / 100;
        image_layout.getLayoutParams().width = w;
        image_layout.getLayoutParams().height = w;
        
        CommUtils.setViewBackgroundResource(clickview,R.drawable.comm_press_bg_big_corner);
        
        mView.setOnClickListener(itemClick);
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mData != null) {
                mData.OnClick(v);
            }
        }
    };

    public void setData(ContentBaseData contentBaseData) {
        mData = contentBaseData;
        if (mData != null) {
            ContentBaseData c = (ContentBaseData) mData;
            // Other ContentBaseData subtypes leave logoUrl at its initial value.
            String logoUrl = "";
            if (mData instanceof Content) {
                logoUrl = ((Content) mData).background.pic_url;
            } else if (mData instanceof ContentGeneralBaseData) {
                logoUrl = ((ContentGeneralBaseData) mData).data.logo;
            }
            mView.setVisibility(View.VISIBLE);
            // getSubLine1 goes into the title view and getTitle into the subtitle view.
            updateTv(title, c.getSubLine1());
            updateTv(subTitle, c.getTitle());
            // 标题的无障碍描述设为空白
            title.setContentDescription("" + (char)160);
            subTitle.setContentDescription("" + (char)160);
            DisplayImageOptions op = SolteTroApplication.getDjOption();
            CommUtils.setImage(image, logoUrl, op);
            mView.setContentDescription("进入主播-" + c.getTitle());
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text hides the view with GONE instead of showing an empty line.
     */
    private void updateTv(TextView tv, String s) {
        if (!TextUtils.isEmpty(s)) {
            tv.setText(s);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
