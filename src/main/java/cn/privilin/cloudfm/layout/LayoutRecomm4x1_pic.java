/*
 * Wraps a Layout4x1_pic in a block inflated from recom_4x1_layout, with extra top padding when
 * needHeadSpace is set. The data must be a RecomAdData. Its contentList is handed to the child
 * when the block is built and again on each setData call.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

public class LayoutRecomm4x1_pic extends BaseLayout {
    public final static int LineCount = 2;

    Layout4x1_pic layout4x1_pic = null;

    public LayoutRecomm4x1_pic(Context context, ViewGroup parent, RecomBaseData rad) {
        init(context, parent, rad);
    }

    /**
     * Order matters: initView reads mData and creates layout4x1_pic, which setData then fills.
     */
    private void init(Context context, ViewGroup parent, RecomBaseData rad) {
        mData = rad;
        initView(context, parent);
        setData(rad);

    }

    private void initView(Context context, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.recom_4x1_layout, parent, false);

        LinearLayout ll = (LinearLayout) mView;

        RecomAdData data = (RecomAdData) mData;
        if (data.needHeadSpace) {
            addSpaceHead(ll);
        }

        this.layout4x1_pic = new Layout4x1_pic(context, parent, data.contentList);
        ll.addView(this.layout4x1_pic.mView);
    }

    /**
     * Only the top padding changes, to 13.5dp converted with dip2px; left, right and bottom
     * padding keep their current values.
     */
    private void addSpaceHead(View view) {
        view.setPadding(view.getPaddingLeft(), CommUtils.dip2px(view.getContext(), 13.5f),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    @Override
    public void setData(RecomBaseData rad) {
        mData = rad;
        RecomAdData data = (RecomAdData) mData;
        this.layout4x1_pic.setData(data.contentList);
    }
}
