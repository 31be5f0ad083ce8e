/*
 * Shows an album introduction screen: a header with the album logo, title and fan count, and below
 * it a list of the album's hosts. onCreate reads all of its inputs from the launching Intent and
 * picks the host list from the first non-empty of three sources. initViews then fills the header
 * and hands that list to the inner adapter. The adapter keeps a reference to that same list, draws
 * each row through a view holder, and lets each entry handle clicks on its own row. The home icon
 * opens the album details screen, and the close area finishes this screen.
 */
package cn.privilin.cloudfm.liveroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.GuestData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

public class AlbumIntroduceActivity extends BaseFragmentActivity {
    private ImageView iv_album_logo;
    private TextView tv_album_name;
    private TextView tv_album_fans;
    private ListView lv_albumintroduce;
    private ListAdapter adapter;
    private ArrayList<GeneralBaseData> listData = new ArrayList<>();
    /**
     * Holds the fan count text from the Intent. onCreate turns a missing or empty extra into "0",
     * so the header reads "粉丝：0" instead of a bare label.
     */
    private String fannumberStr;
    private String title;
    private String logo;
    private ArrayList<DjData> djdatas;
    private ArrayList<GuestData> guestdatas;
    private GetChatRoomConData getChatRoomConData;
    private RadioData radiodata;
    private AlbumData albumData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects a window feature request once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album_introduce);
        // Every extra is optional. albumData, radiodata and getChatRoomConData are null-checked
        // where they are used, and logo and title are skipped when empty.
        albumData = (AlbumData) getIntent().getSerializableExtra("albumdata");
        logo = getIntent().getStringExtra("logo");
        title = getIntent().getStringExtra("title");
        fannumberStr = getIntent().getStringExtra("fannumber");
        if (TextUtils.isEmpty(fannumberStr)) {
            fannumberStr = "0";
        }
        radiodata = (RadioData) getIntent().getSerializableExtra("radiodata");
        getChatRoomConData = (GetChatRoomConData) getIntent().getSerializableExtra("GetChatRoomConData");
        //主播列表依次取自电台专辑、聊天室专辑或聊天室主播列表
        if (radiodata != null && radiodata.album != null && radiodata.album.albumDJDataList != null && radiodata.album.albumDJDataList.size() != 0) {
            djdatas = radiodata.album.albumDJDataList;
            // Only the first source that has entries is used, so chat-room hosts are ignored
            // whenever the radio album already lists some. If no source has entries, listData
            // stays empty and the screen shows only the header.
            listData.addAll(djdatas);
         } else if (getChatRoomConData != null && getChatRoomConData.radioData != null && getChatRoomConData.radioData.album != null && getChatRoomConData.radioData.album.albumDJDataList != null && getChatRoomConData.radioData.album.albumDJDataList.size() != 0) {
            djdatas = getChatRoomConData.radioData.album.albumDJDataList;
            listData.addAll(djdatas);
        } else if (getChatRoomConData != null && getChatRoomConData.djList != null && getChatRoomConData.djList.size() > 0) {
            djdatas = getChatRoomConData.djList;
            listData.addAll(djdatas);
        }
        // Runs after listData is filled, because initViews passes the list to the adapter once and
        // nothing refreshes it later.
        initViews();
    }

    private void initViews() {
        iv_album_logo = (ImageView) findViewById(R.id.iv_album_logo);
        tv_album_name = (TextView)findViewById(R.id.tv_album_name);
        tv_album_fans = (TextView) findViewById(R.id.tv_album_fans);
        // Both click targets route to this activity's onClick, which lets the base class handle
        // the click first.
        findViewById(R.id.iv_album_home).setOnClickListener(this);
        findViewById(R.id.rl_close).setOnClickListener(this);
        lv_albumintroduce = (ListView) findViewById(R.id.lv_albumintroduce);
        // When the logo or title is missing, the layout's own defaults stay visible.
        if (!TextUtils.isEmpty(logo)) {
            CommUtils.SetImage(iv_album_logo,logo);
        }
        if (!TextUtils.isEmpty(title)) {
            tv_album_name.setText(title);
        }
        tv_album_fans.setText("粉丝："+fannumberStr);
        adapter = new ListAdapter();
        lv_albumintroduce.setAdapter(adapter);
        adapter.updateAdapter(listData);
    }

    @Override
    public boolean isFullSrceen() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_album_home:
                // Without album data, tapping the home icon does nothing.
                if (albumData != null) {
                    //跳转到专辑详情
                    ActivityUtils.startAlbumDetailsActivity(this, albumData, false);
                }
                break;
            case R.id.rl_close:
                finish();
                break;
        }
    }

    /**
     * Draws one row per entry, with an avatar, name, intro and a fixed host badge.
     */
    class ListAdapter extends BaseAdapter {
        private ArrayList<GeneralBaseData> dblist = new ArrayList<>();

        /**
         * Keeps the caller's list by reference rather than copying it, so this adapter shares
         * listData with the activity. A null argument becomes an empty list, so getCount never
         * dereferences null.
         */
        public void updateAdapter(ArrayList<GeneralBaseData> list) {
            if (list != null) {
                dblist = list;
            } else {
                dblist = new ArrayList<>();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dblist.size();
        }

        @Override
        public GeneralBaseData getItem(int position) {
            return dblist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumIntroduceActivity.this).inflate(R.layout.item_albumintroduce, null);
                holder = new ViewHolder();
                holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
                holder.tv_shenfen = (TextView) convertView.findViewById(R.id.tv_shenfen);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GeneralBaseData db = getItem(position);
            String logo = "";
            // Only DjData entries carry a head photo; any other entry gets an empty path. All
            // three sources in onCreate fill the list with DjData.
            if (db instanceof DjData) {
                logo = ((DjData) db).getHeadPhoto();
            }
            CommUtils.SetImage(holder.iv_header,logo, 2);
            holder.tv_name.setText(db.name);
            holder.tv_introduce.setText(db.intro);
            // The badge text "主播", its color and its background are the same for every row,
            // whatever the entry.
            holder.tv_shenfen.setText("主播");
            holder.tv_shenfen.setTextColor(0xff2abdf7);
            holder.tv_shenfen.setBackgroundResource(R.drawable.bg_blue_boder_corner_10);
            // The data item itself handles clicks on its row. The listener is set on every bind
            // because a recycled view may still hold the previous item's listener.
            convertView.setOnClickListener(db);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_header;
            TextView tv_name;
            TextView tv_introduce;
            TextView tv_shenfen;
        }
    }
}
