/*
 * Renders a search-result section header. The title is always shown, and a tappable subtitle
 * appears only when one is given. A tap on the subtitle is reported, together with the section
 * title, to the data's search-more listener. Null data hides the header.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData_Search;
import cn.privilin.cloudfm.R;

public class LayoutRecommSearchTitle extends BaseLayout {
    private TextView mTitle, allResult;

    public LayoutRecommSearchTitle(Context context, ViewGroup viewGroup, RecomBaseData td) {
        super();
        init(context, viewGroup, td);
    }

    private void init(Context context, ViewGroup viewGroup, RecomBaseData data) {
        initView(context, viewGroup);
        setData(data);
    }

    private void initView(Context context, ViewGroup viewGroup) {
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recom_search_title_layout, viewGroup,
                false);
        mTitle = (TextView) mView.findViewById(R.id.title);
        allResult = (TextView) mView.findViewById(R.id.allResult);
    }

    @Override
    public void setData(RecomBaseData data) {
        this.mData = data;
        if (this.mData != null) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
            return;
        }

        // Non-null data must be a RecomTitleData_Search, because any other type fails this cast.
        final RecomTitleData_Search rtd = (RecomTitleData_Search) this.mData;
        mTitle.setText(rtd.title);
        // The title gets a fixed content description rather than its own text.
        mTitle.setContentDescription("\u00a0");
        // An empty or null subtitle hides the link and attaches no new click listener.
        if (TextUtils.isEmpty(rtd.subTitle)) {
            allResult.setVisibility(View.GONE);
        } else {
            allResult.setVisibility(View.VISIBLE);
            allResult.setText(rtd.subTitle);
            allResult.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The listener is looked up when tapped, so a listener set on rtd after
                    // binding is still used. With no listener, the tap does nothing.
                    if (rtd.getListener() != null) {
                        rtd.getListener().onSearchMoreClick(view, rtd.title);
                    }
                }
            });
        }
    }
}
