/*
 * Shows an album's chapter list, with a header for the album's live program and a footer holding
 * an empty-state image. init must supply the album before initUI builds the list for the first
 * page request to go out through AlbumDetailsPage. Replies arrive on the handler, and
 * refreshChaptersList appends each page, then asks GetChatRoomConPage about the current program;
 * that reply rebuilds the live header. Tapping the trailing MoreData row requests the next page,
 * and PlayManager callbacks redraw the playing marker and rows while the view exists.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.GetChatRoomConPage;
import cn.soltetro.protocol.InterfaceSearchAll;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.fragments.CommenInitFragment;
import cn.privilin.cloudfm.lib.CommonListAdapter;

import java.util.ArrayList;

public class DetailAlbumListFragment extends CommenInitFragment implements View.OnClickListener, InterfaceSearchAll, PlayManager.IPlayInfoChangeCallback {
    private ListView listView;
    private LinearLayout footLayout;
    /**
     * After the first page this is the same list object as that page's mList, not a copy; when
     * more pages exist its last item is the MoreData row.
     */
    private ArrayList<GeneralBaseData> listDatas;
    private TextView tt_count;
    private CommonListAdapter adapter;
    private View headView;
    private View liveView;
    private AlbumDetailsPage albumDetailsPage;
    private AlbumData albumData;

    private ImageView iv_nothing;
    private ImageView btn_downloadAll;
    private IUIInterface.OnLoadingListener onLoadingListener;
    private View view_playing;
    private GetChatRoomConPage getChatRoomConPage;
    /**
     * Replies that arrive after the activity is gone or finishing are dropped here, so no view is
     * touched after leaving the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if(DetailAlbumListFragment.this.getActivity() == null || DetailAlbumListFragment.this.getActivity().isFinishing()){
                return;
            }

            super.dispatchMessage(msg);

            switch (msg.what) {
                // Codes 200 and 202 end loading as successful and merge the page into the list.
                case 200:
                case 202:
                    if (onLoadingListener != null) {
                        onLoadingListener.onLoadingOver(true);
                    }

                    refreshChaptersList();
                    break;
                // The chat room counts as present only when the reply holds at least one entry;
                // code 6811 always rebuilds the header without it.
                case 6810:
                case 6812:
                    boolean isLiveRoom = getChatRoomConPage != null && getChatRoomConPage.mData != null && getChatRoomConPage.mData.size() > 0;
                    refreshHeadView(albumData, isLiveRoom);
                    break;
                case 6811:
                    refreshHeadView(albumData, false);
                    break;
                // Code 201 ends loading as failed and only updates the empty image.
                case 201:
                    iv_nothing.setVisibility(isNothing() ? View.VISIBLE : View.GONE);
                    if (onLoadingListener != null) {
                        onLoadingListener.onLoadingOver(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True only when the adapter exists with no rows and the live header is absent or gone; e.g.
     * no chapters but a visible live program gives false, so the empty image stays hidden.
     */
    private boolean isNothing() {
        boolean result = false;
        if (adapter != null) {
            if (adapter.getCount() <= 0) {
                result = true;
            } else {
                result = false;
            }
        }

        if(result && liveView != null){
            if(liveView.getVisibility() == View.GONE){
                result = true;
            } else {
                result = false;
            }
        }


        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PlayManager.getInstance().addPlayInfoChangeCallback(this);
    }

    @Override
    public void onDestroyView() {
        PlayManager.getInstance().removePlayInfoChangeCallback(this);
        super.onDestroyView();
    }

    @Override
    public void initUI() {
        tt_count = (TextView) rootView.findViewById(R.id.tt_count);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new CommonListAdapter(getActivity());
        adapter.setSearchMoreOnClick(this);
        // The header is inflated without a parent and added to the list, so item positions are
        // offset by the header count when clicked.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_detail_list_album_live, null);
        view_playing = headView.findViewById(R.id.view_playing);
        listView.addHeaderView(headView);
        initNothingView();
        // On every layout pass the empty image takes the list's current height, so the footer can
        // fill the empty list area.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (iv_nothing != null) {
                    iv_nothing.getLayoutParams().height = listView.getHeight();
                }
            }
        });
        // Header and footer are added before setAdapter, which older Android versions require.
        listView.addFooterView(footLayout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                // Plays from the accumulated list, MoreData row included, at the row position
                // minus the header count; e.g. with one header the first chapter row is position 1
                // and plays index 0.
                if (albumDetailsPage != null && albumDetailsPage.mData.size() > 0) {
                    AlbumChaptersListData data = albumDetailsPage.mData.get(0).mData;
                    data.mList = listDatas;

                    // A missing album logo is taken from the first list item's logo.
                    if(TextUtils.isEmpty(data.album.logo) && listDatas != null && listDatas.size() > 0){
                        data.album.logo = listDatas.get(0).logo;
                    }

                    try {
                        if(TextUtils.isEmpty(data.album.logo)){
                            data.album.logo = albumDetailsPage.mData.get(0).mData.album.logo;
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    PlayManager.getInstance().play(data, index - listView.getHeaderViewsCount(), view.getContext());
                }
            }
        });

        // Runs only when init was called before initUI; otherwise nothing is loaded here.
        if (albumData != null) {
            updateCountTv(albumData.chapters_count);
            refreshAlbumPageData();
        }

        btn_downloadAll = (ImageView) rootView.findViewById(R.id.btn_downloadAll);
        btn_downloadAll.setOnClickListener(this);
    }

    /**
     * Always requests page "1" with csb set to "desc"; the page object is created once and reused
     * by later page requests.
     */
    private void refreshAlbumPageData() {
        UploadAlbumData uploadAlbumData = new UploadAlbumData();
        uploadAlbumData.pno = "1"; // 默认第一页
        uploadAlbumData.amd = albumData.id;
        uploadAlbumData.csb = "desc";

        if (albumDetailsPage == null) {
            albumDetailsPage = new AlbumDetailsPage("", uploadAlbumData, handler, null, true);
            albumDetailsPage.setShowWaitDialogState(false);
            // Runs once right after creation, before any reply, so at least the empty image gets
            // its state.
            refreshChaptersList();
        }


        if (onLoadingListener != null) {
            onLoadingListener.onStartLoading();
        }
        albumDetailsPage.refresh(uploadAlbumData);
    }

    /**
     * On the first page the reply's list is adopted and its MoreData appended; on later pages the
     * last item is dropped and new items merged before appending the new MoreData. E.g. [c1, c2,
     * More] plus page [c3, c4] with more gives [c1, c2, c3, c4, More]; without more it gives [c1,
     * c2, c3, c4] and the more row disappears.
     */
    private void refreshChaptersList() {
        if (albumDetailsPage != null && albumDetailsPage.mData != null && albumDetailsPage.mData.size() > 0
                && albumDetailsPage.mData.get(0).mData != null && albumDetailsPage.mData.get(0).mData.mList != null) {
            if (listDatas == null) {
                listDatas = albumDetailsPage.mData.get(0).mData.mList;
                if (albumDetailsPage.mData.get(0).mData.moreData != null) {
                    listDatas.add(albumDetailsPage.mData.get(0).mData.moreData);
                }
                try {
                    AlbumData data = albumDetailsPage.mData.get(0).mData.album;
                    // The first item is cast to ChaptersData to fill an empty album url and share
                    // url; an empty list or another type throws and is caught, so the list still
                    // shows.
                    ChaptersData cData = (ChaptersData) albumDetailsPage.mData.get(0).mData.mList.get(0);
                    if (TextUtils.isEmpty(data.url)) {
                        data.url = cData.url;
                    }
                    if (TextUtils.isEmpty(data.share_play_url)) {
                        data.share_play_url = cData.share_play_url;
                    }

                    // Only DetailActivity has a head fragment to refresh with the updated album.
                    if (getActivity() instanceof DetailActivity) {
                        ((DetailActivity) getActivity()).headFragment.refreshUI(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tt_count != null) {
                    try {
                        updateCountTv(albumDetailsPage.mData.get(0).mData.album.chapters_count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Drops the last item, which holds the previous page's MoreData when one was
                // appended.
                if(listDatas.size() > 0){
                    listDatas.remove(listDatas.size() - 1);
                }
                mergeListData(listDatas, albumDetailsPage.mData.get(0).mData.mList);
                if (albumDetailsPage.mData.get(0).mData.moreData != null) {
                    listDatas.add(albumDetailsPage.mData.get(0).mData.moreData);
                }
            }

            // Each page with a current program asks again whether it has a chat room.
            if (albumDetailsPage.mData.get(0).mData.album != null && albumDetailsPage.mData.get(0).mData.album.getCurProgramData() != null) {
                refreshIsLiveRoom(albumDetailsPage.mData.get(0).mData.album.getCurProgramData().id);
            }

            adapter.setDjChaptersList(listDatas);
            adapter.notifyDataSetChanged();
        }

        // Runs even when the reply carried no data.
        iv_nothing.setVisibility(isNothing() ? View.VISIBLE : View.GONE);
    }

    /**
     * The header shows only when the album has programs and isLive is true; any exception while
     * filling it, such as a null current program, hides it again.
     */
    private void refreshHeadView(final AlbumData album, boolean isLiveRoom) {
        if (album == null || headView == null) {
            return;
        }
        if (liveView == null) {
            liveView = headView.findViewById(R.id.layout);
        }
        if (album.programDatas != null && album.programDatas.size() > 0 && album.isLive()) {
            try {
                liveView.setVisibility(View.VISIBLE);
                ImageView logo = (ImageView) liveView.findViewById(R.id.logo);
                CommUtils.SetImage(logo, album.logo);
                TextView timeDur = (TextView) liveView.findViewById(R.id.tv2);
                final ProgramData pData = album.getCurProgramData();
                timeDur.setText(pData.start_time + "-" + pData.end_time);
                // The current program's radio id is stored as the tag that isCurPlaying compares
                // against the playing item.
                view_playing.setTag(pData.radio.id);
                TextView tv_live_title = (TextView) liveView.findViewById(R.id.tv_live_title);
                tv_live_title.setText(album.name);
                TextView live = (TextView) liveView.findViewById(R.id.live);
                live.setText(isLiveRoom ? "直播间" : "直播中");
                TextView num = (TextView) liveView.findViewById(R.id.zhibo_renshu_tv);

                updateLivePlaying();

                // With a chat room the header shows the participant count and opens the live room;
                // without reply data the count is hidden.
                if (isLiveRoom) {
                    if (getChatRoomConPage != null && getChatRoomConPage.mData != null && getChatRoomConPage.mData.size() > 0) {
                        num.setVisibility(View.VISIBLE);
                        num.setText(getChatRoomConPage.mData.get(0).mCount + "人正在互动");
                        liveView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds the radio for the live room: a radio without id is
                                // replaced by a new one with just the current program, a radio
                                // without a current program gets all the album's programs, and a
                                // missing album is filled in.
                                GetChatRoomConData data = getChatRoomConPage.mData.get(0);
                                RadioData radioData = album.getCurProgramData().radio;
                                if (radioData == null || TextUtils.isEmpty(radioData.id)) {
                                    radioData = new RadioData();
                                    radioData.programList.add(album.getCurProgramData());
                                }
                                if (radioData != null && (radioData.getCurPData() == null || TextUtils.isEmpty(radioData.getCurPData().id))) {
                                    radioData.programList.clear();
                                    radioData.programList.addAll(album.programDatas);
                                }
                                if (radioData.album == null || TextUtils.isEmpty(radioData.album.id)) {
                                    radioData.album = album;
                                }
                                data.radioData = radioData; // 节目单信息配置
                                ActivityUtils.startLiveRoom(v.getContext(), data);
                            }
                        });
                    } else {
                        num.setVisibility(View.INVISIBLE);
                    }
                } else {
                    num.setVisibility(View.INVISIBLE);
                    // Without a chat room the header opens the player on a one-item radio list at
                    // index 0, attaching the album to the radio first when missing.
                    liveView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pData.radio.album == null) {
                                pData.radio.album = album;
                            }
                            ActivityUtils.startPlayActivity(v.getContext(), RadioListData.createListData(pData.radio), 0, v, true);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                liveView.setVisibility(View.GONE);
            }

        } else {
            liveView.setVisibility(View.GONE);
        }
    }

    /**
     * The chat room page object is created once and reused; its replies go to the same handler.
     */
    private void refreshIsLiveRoom(String pId) {
        if (getChatRoomConPage == null) {
            getChatRoomConPage = new GetChatRoomConPage(handler);
            getChatRoomConPage.setShowWaitDialogState(false);
        }
        getChatRoomConPage.refresh(pId);
    }

    /**
     * Appends each new item not already present by contains, keeping the new page's order; a
     * repeat inside the new page is also skipped, since it is checked against the growing list.
     */
    private void mergeListData(ArrayList<GeneralBaseData> oldData, ArrayList<GeneralBaseData> newData) {
        for (int i = 0; i < newData.size(); i++) {
            GeneralBaseData gbd = newData.get(i);
            if (!oldData.contains(gbd)) {
                oldData.add(gbd);
            }
        }
    }

    /**
     * Must be called before initUI for the first load; if the view is not built yet the count text
     * is set later in initUI.
     */
    public void init(AlbumData data) {
        albumData = data;
        updateCountTv(albumData.chapters_count);
    }


    /**
     * An empty or null count gives the title without a number; e.g. "12" gives the title followed
     * by (12).
     */
    private void updateCountTv(String count) {
        if (tt_count != null) {
            if (!TextUtils.isEmpty(count))
                tt_count.setText("节目列表（" + count + "）");
            else
                tt_count.setText("节目列表");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_downloadAll:
                downloadAll();
                break;

            default:
                break;
        }
    }

    private void downloadAll() {
        // The download screen gets the album id and details url.
        LogUtils.d("downloadAll " + albumData.id + "--" + albumData.details_url);
        ActivityUtils.startAlbumDownLoadControlActivity(getActivity(), albumData.id, albumData.details_url);
    }


    @Override
    public void onSearchMoreClick(View view, String type) {
        // Assumes the last row is MoreData; its id is sent as the next page number.
        refreshAlbumPageData(((MoreData) listDatas.get(listDatas.size() - 1)).id);
    }

    /**
     * Reuses the page object created by the first load, so it works only after that load ran.
     */
    private void refreshAlbumPageData(String pno) {
        UploadAlbumData uploadAlbumData = new UploadAlbumData();
        uploadAlbumData.pno = pno;
        uploadAlbumData.amd = albumData.id;
        uploadAlbumData.csb = "desc";
        if (onLoadingListener != null) {
            onLoadingListener.onStartLoading();
        }
        albumDetailsPage.refresh(uploadAlbumData);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_deltail_list_column;
    }

    private void updateLivePlaying() {
        if (view_playing != null) {
            view_playing.setVisibility(isCurPlaying() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the play type is 1, the playing item's id equals the header tag and, as
     * RadioData, it has an album; a failed cast or null is caught and gives false.
     */
    private boolean isCurPlaying() {
        boolean result = false;
        // Without a live header there is no tag, which counts as not playing.
        try {
            Object cId = view_playing.getTag();
            result = cId != null && PlayManager.getInstance().getPlayType() == 1 &&
                    ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id.equals(cId) && ((RadioData) PlayManager.getInstance().getCurPlayData()).album != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void playInfoChanged() {
        updateLivePlaying();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void playIndexChanged() {
        updateLivePlaying();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Built before the layout listener in initUI reads iv_nothing; the footer fills the parent and
     * centers the image, hidden until isNothing says otherwise.
     */
    private void initNothingView() {
        footLayout = new LinearLayout(getActivity());
        footLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        footLayout.setGravity(Gravity.CENTER);
        iv_nothing = new ImageView(getActivity());
        iv_nothing.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        CommUtils.setImageViewResource(iv_nothing, R.drawable.icon_nomessage);
        iv_nothing.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv_nothing.setVisibility(View.GONE);
        footLayout.addView(iv_nothing);
    }

    public void setOnLoadingListener(IUIInterface.OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows so play-state changes made while paused show on return.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
