/*
 * Renders a "load more" row for search results. It shows the title, or a fixed prompt when the
 * title is empty, and passes debounced taps on the whole row to the bound SearchMoreData's
 * OnClick. Null data hides the row.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.SearchMoreData;
import cn.soltetro.utils.ClickUtils;
import cn.privilin.cloudfm.R;

public class LayoutSearchMore extends BaseLayout {
    private TextView title;

    public LayoutSearchMore(Context context, ViewGroup viewGroup, RecomBaseData td) {
        super();
        init(context, viewGroup, td);
    }

    private void init(Context context, ViewGroup viewGroup, RecomBaseData data) {
        initView(context, viewGroup);
        setData(data);
    }

    private void initView(Context context, ViewGroup viewGroup) {
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_all_more, viewGroup, false);
        title = (TextView) mView.findViewById(R.id.title);
        // The listener is attached only once and reads mData when tapped, so rebinding with
        // setData needs no new listener.
        mView.setOnClickListener(moreClick);
    }

    /**
     * Set by a field initializer, which runs after super() and before init, so it exists when
     * initView attaches it.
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

        SearchMoreData rtd = (SearchMoreData) this.mData;
        // Null and empty titles both get the fixed load-more prompt.
        if (TextUtils.isEmpty(rtd.title)) {
            title.setText("点击加载更多");
        } else {
            title.setText(rtd.title);
        }
        title.setContentDescription("\u00a0");
        // A null title is replaced with an empty string here, so the description is just the fixed
        // prefix.
        mView.setContentDescription("\u8fdb\u5165" + (rtd.title == null ? "" : rtd.title));
    }
}
