/*
 * Builds one image tile for a recommendation slide. The constructor inflates the tile, puts a
 * click listener on its root, then binds the given data. setData can be called again to rebind the
 * same view, and clicks go to whichever item was bound last. Two data kinds are shown, each by
 * loading a picture URL into the ImageView with the application's shared display options.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 最新推荐    项目Item布局
 */
public class LayoutSlide2x1 {

    /**
     * Root of the inflated tile; callers add this view to their own container.
     */
    public View mView;
    private ContentBaseData mData;
    RelativeLayout image_layout;
    ImageView image;
    /**
     * Reads mData when clicked rather than when created, so after setData(other) the click goes to
     * the new item; with null data the click does nothing.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mData != null) {
                mData.OnClick(v);
            }
        }
    };

    public LayoutSlide2x1(Context context, ViewGroup parent, ContentBaseData contentBaseData) {
        init(context, parent, contentBaseData);
    }

    private void init(Context context, ViewGroup parent, ContentBaseData contentBaseData) {
        mData = contentBaseData;
        initView(context, parent);
        setData(contentBaseData);
    }

    private void initView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so parent only supplies layout params and adding the
        // view is left to the caller.
        mView = inflater.inflate(R.layout.recom_ad4_grid_layout, parent,
                false);
        image_layout = (RelativeLayout) mView.findViewById(R.id.image_layout);
        image = (ImageView) mView.findViewById(R.id.image);
        mView.setOnClickListener(itemClick);
    }

    public void setData(ContentBaseData contentBaseData) {
        mData = contentBaseData;
        if (mData != null) {
            // A RecommendSlideItem carries the URL directly as pic_url, while a Content keeps it
            // under background, which must be non-null. Any other non-null type leaves the
            // visibility and image unchanged.
            if (mData instanceof RecommendSlideItem) {
                RecommendSlideItem c = (RecommendSlideItem) mData;
                mView.setVisibility(View.VISIBLE);
                DisplayImageOptions op = SolteTroApplication.getSecHeadOption();
                CommUtils.setImage(image, c.pic_url, op);
            } else if (mData instanceof Content) {
                Content c = (Content) mData;
                mView.setVisibility(View.VISIBLE);
                DisplayImageOptions op = SolteTroApplication.getSecHeadOption();
                CommUtils.setImage(image, c.background.pic_url, op);
            }
        } else {
            mView.setVisibility(View.GONE);
        }
    }
}
