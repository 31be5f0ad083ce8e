/*
 * Shows a ranked list of people who gave rewards. onCreate reads host ids and two reward
 * parameters from the Intent and builds the list. Only when ids are present does it create a
 * RewardDJTopNPage bound to mHandler and request a refresh. When the page reports back with either
 * of two message codes, the handler passes the page's data to the adapter. The adapter draws the
 * top three ranks with medal icons and the others with a numeric rank, and shows each amount
 * divided by 100 after a ￥ sign.
 */
package cn.privilin.cloudfm.liveroom.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.RewardDJTopNPage;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.RewardBean;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

public class ContributionListActivity extends BaseFragmentActivity {
    private ListView lv_contribution_list;
    private ListAdapter adapter;

    /**
     * Created in onCreate and kept for the activity's lifetime. Its mData list is the one the
     * adapter ends up holding.
     */
    private RewardDJTopNPage rewardTopNDJPage;
    private String djdataIds;
    private String rtp;
    private String rid;
    private final int PAGE_SIZE = 20;

    //=========更新界面的handler=========
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 37399:
                case 37599:
                    // A missing or empty result leaves any rows already shown in place rather than
                    // clearing the list.
                    if (rewardTopNDJPage != null && rewardTopNDJPage.mData.size() != 0) {
                        adapter.updateAdapter(rewardTopNDJPage.mData);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution_list);
        djdataIds = getIntent().getStringExtra("DJdataIds");
        rtp = getIntent().getStringExtra("rewardrtp");
        rid = getIntent().getStringExtra("rewardrid");
        initViews();
        // Without host ids no request is made and the list stays empty.
        if (!TextUtils.isEmpty(djdataIds)) {
            if (rewardTopNDJPage == null) {
                rewardTopNDJPage = new RewardDJTopNPage(mHandler);
                rewardTopNDJPage.setShowWaitDialogState(false);
            }
            rewardTopNDJPage.refresh(djdataIds, "6", "1", rtp, rid);
        }
    }

    private void initViews() {
        initTitleBar();
        setTitle("贡献榜");
        lv_contribution_list = (ListView) findViewById(R.id.lv_contribution_list);
        adapter = new ListAdapter();
        lv_contribution_list.setAdapter(adapter);
    }

    @Override
    public boolean isFullSrceen() {
        return true;
    }

    class ListAdapter extends BaseAdapter {
        private ArrayList<RewardBean> list = new ArrayList<>();

        /**
         * Keeps the given list by reference, and a null argument becomes an empty list, so
         * getCount and getItem always have a list to read.
         */
        public void updateAdapter(ArrayList<RewardBean> list) {
            if (list != null) {
                this.list = list;
            } else {
                this.list = new ArrayList<>();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public RewardBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ContributionListActivity.this).inflate(R.layout.item_contribution_list, null);
                holder = new ViewHolder();
                holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.iv_rank = (ImageView) convertView.findViewById(R.id.iv_rank);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RewardBean rb = getItem(position);
            CommUtils.SetImage(holder.iv_header, rb.getUpt(), 2);
            holder.tv_name.setText(rb.getUnu());
            // Rows are recycled, so each branch sets both rank views' visibility and the amount's
            // color, size and typeface. A branch that skipped one of these would inherit the
            // styling of whatever rank the view showed before.
            if (rb.getRank() == 1) {
                holder.tv_rank.setVisibility(View.GONE);
                holder.iv_rank.setVisibility(View.VISIBLE);
                CommUtils.setCacheImageResource(holder.iv_rank, R.drawable.icon_jin);
                holder.tv_money.setTextColor(0xFFFFBF00);
                holder.tv_money.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                holder.tv_money.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (rb.getRank() == 2) {
                holder.tv_rank.setVisibility(View.GONE);
                holder.iv_rank.setVisibility(View.VISIBLE);
                CommUtils.setCacheImageResource(holder.iv_rank, R.drawable.icon_yin);
                holder.tv_money.setTextColor(0xFFADABA5);
                holder.tv_money.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                holder.tv_money.setTypeface(Typeface.DEFAULT_BOLD);
            } else if (rb.getRank() == 3) {
                holder.tv_rank.setVisibility(View.GONE);
                holder.iv_rank.setVisibility(View.VISIBLE);
                CommUtils.setCacheImageResource(holder.iv_rank, R.drawable.icon_tong);
                holder.tv_money.setTextColor(0xFFE2BC97);
                holder.tv_money.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                holder.tv_money.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.tv_rank.setVisibility(View.VISIBLE);
                holder.iv_rank.setVisibility(View.GONE);
                // Concatenating with "" turns the rank into text. Passing the int directly would
                // make setText treat it as a string resource id.
                holder.tv_rank.setText("" + rb.getRank());
                holder.tv_money.setTextColor(0xFF191919);
                holder.tv_money.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.tv_money.setTypeface(Typeface.DEFAULT);
            }
            String moneyStr = rb.getPam();
            // Dividing as a float and casting back truncates the result: "1999" becomes 1999, then
            // 19.99, then 19, so the row shows "￥19". Any amount below 100 shows "￥0".
            int moneyInt = CommUtils.convert2int(moneyStr);
            moneyInt = (int) (moneyInt / 100f);
            holder.tv_money.setText("￥" + moneyInt);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_header;
            TextView tv_name;
            TextView tv_rank;
            TextView tv_money;
            ImageView iv_rank;
        }
    }
}
