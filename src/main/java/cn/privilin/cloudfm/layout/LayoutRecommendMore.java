/*
 * Renders a "more" row for recommendations. The whole row is tappable, repeated fast taps are
 * dropped, and a tap is passed to the bound SearchMoreData's OnClick. Null data hides the row.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.SearchMoreData;
import cn.soltetro.utils.ClickUtils;
import cn.privilin.cloudfm.R;

public class LayoutRecommendMore extends BaseLayout {
    private TextView title;

    public LayoutRecommendMore(Context context, ViewGroup viewGroup, RecomBaseData td) {
        super();
        init(context, viewGroup, td);
    }

    private void init(Context context, ViewGroup viewGroup, RecomBaseData data) {
        initView(context, viewGroup);
        setData(data);
    }

    private void initView(Context context, ViewGroup viewGroup) {
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recommend_more, viewGroup, false);
        title = (TextView) mView.findViewById(R.id.title);
        // The listener is attached only once, here. setData only swaps mData, which the listener
        // reads when tapped.
        mView.setOnClickListener(moreClick);
    }

    /**
     * Assigned by a field initializer, which runs after super() and before init, so it is already
     * set when initView attaches it.
     */
    public View.OnClickListener moreClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastDoubleClick()) {
                // 快速连续点击视为非法
                return;
            }
            if (mData != null) {
                mData.OnClick(v);
            }
        }
    };

    @Override
    public void setData(RecomBaseData data) {
        this.mData = data;
        if (this.mData != null) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
            return;
        }

        // Non-null data must be a SearchMoreData, because other types fail this cast.
        SearchMoreData rtd = (SearchMoreData) this.mData;

        title.setText(rtd.title);
        title.setContentDescription("\u00a0");
        // Accessibility services describe the row as a fixed prefix plus the title, while the
        // title view itself gets a fixed description.
        mView.setContentDescription("\u8fdb\u5165" + rtd.title);
    }
}
