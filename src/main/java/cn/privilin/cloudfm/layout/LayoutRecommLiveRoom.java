/*
 * Builds the recommendation card for a live chat room. The constructor inflates the card and binds
 * its widgets, then setData takes the first Content from a RecomAdData. It fills the title,
 * subtitle, participant count, duration line and DJ/activity strip from that Content and its
 * GetChatRoomConData, then loads the logo image and blurs the loaded bitmap into the background. A
 * tap fills in a missing album on the radio data, attaches the radio data to the chat-room data
 * and hands the tap to the data object's own OnClick. Null data hides the card.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.WeiXinGetActivityData;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.blur.Bitmap2Blur;
import cn.privilin.cloudfm.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class LayoutRecommLiveRoom extends BaseLayout {
    private ImageView iv_bg, iv_logo;
    private TextView tv_person_num, tv_title, tv_subTitle, tv_durTime;
    /**
     * The last Content taken from the bound data. The click listener reads this field when tapped
     * rather than capturing the local copy in setData.
     */
    protected Content content;
    /**
     * Chat-room details of that content. It is also read when tapped, and it receives the radio
     * data chosen on a tap.
     */
    GetChatRoomConData crc = null;
    private LayoutPlayLiveDjItem layout_dj_act;

    public LayoutRecommLiveRoom(Context context, ViewGroup viewGroup, RecomBaseData td) {
        super();
        init(context, viewGroup, td);
    }

    private void init(Context context, ViewGroup viewGroup, RecomBaseData data) {
        initView(context, viewGroup);
        setData(data);
    }

    private void initView(Context context, ViewGroup viewGroup) {
        // Inflated without attaching (attachToRoot false), so the caller decides where mView goes.
        // Every widget lookup and setData need this view to exist first, which is why init runs
        // initView before setData.
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_recommliveroom, viewGroup,
                false);
        iv_bg = (ImageView) mView.findViewById(R.id.iv_bg);
        iv_logo = (ImageView) mView.findViewById(R.id.iv_logo);
        tv_person_num = (TextView) mView.findViewById(R.id.tv_person_num);
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        tv_subTitle = (TextView) mView.findViewById(R.id.tv_subTitle);
        tv_durTime = (TextView) mView.findViewById(R.id.tv_durTime);
        layout_dj_act = (LayoutPlayLiveDjItem) mView.findViewById(R.id.layout_dj_act);
    }

    /**
     * Shows a blurred copy of the image for url in the background. The background's tag remembers
     * the url last shown, so a repeat call with the same non-empty url returns early. A failed
     * lookup falls back to the default bitmap and clears the tag, so the next call with that url
     * tries again.
     */
    private void disHead_bg(String url) {
        String oldUrl = "";
        Object obj = iv_bg.getTag();
        if (obj != null) {
            oldUrl = obj.toString();
        }
        if (!TextUtils.isEmpty(oldUrl) && TextUtils.equals(oldUrl, url)) {
            return;
        }
        Bitmap bitmap = CommUtils.getBitmap_noDefault(mView.getContext(), url);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = CommUtils.getDefaulBitmap(mView.getContext());
            iv_bg.setTag("");
        } else {
            iv_bg.setTag(url);
        }
        // Blur is applied only to a usable bitmap. If even the default bitmap is null or recycled,
        // the background is left as it was.
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap bitmap2 = Bitmap2Blur.getBitmap_Blur(mView.getContext(), bitmap, 15);
            iv_bg.setImageBitmap(bitmap2);
        }
    }

    @Override
    public void setData(final RecomBaseData data) {
        this.mData = data;
        if (this.mData != null) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
            return;
        }
        Content content = null;
        ArrayList<WeiXinGetActivityData> acts = null;
        // Only a RecomAdData whose first list entry is a Content is rendered. Any other data
        // leaves the widgets as they were, though the card has already been made visible above.
        if (data instanceof RecomAdData) {
            RecomAdData rad = (RecomAdData) data;
            if (rad.contentList.size() > 0) {
                ContentBaseData cbd = rad.contentList.get(0);
                if (cbd instanceof Content) {
                    content = (Content) cbd;
                    this.content = content;
                    crc = content.crc;
                    acts = content.acts;
                }
            }
            // Both the content and its chat-room data must be present before any widget is
            // touched. Otherwise nothing is filled in and no click listener is set.
            if (content != null && crc != null) {
                tv_title.setText(content.subtitle1.text);
                // With no topic, the subtitle falls back to the intro of the first program of the
                // RadioData in the first background action. Any missing link or wrong type in that
                // chain throws, and the exception is caught, leaving the subtitle text unchanged.
                if (TextUtils.isEmpty(crc.topic)) {
                    try {
                        tv_subTitle.setText(((ProgramData) ((RadioData) content.background.actionList.get(0).iData).programList.get(0)).intro);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Otherwise the topic is shown after a fixed label.
                    tv_subTitle.setText("今日话题：" + crc.topic);
                }

                tv_person_num.setText(crc.mCount + "人正在互动");
                tv_durTime.setText(content.getSubLine2());
                layout_dj_act.updateActivityUI(acts, false);
                layout_dj_act.updateDJs(crc.djList, false);

                // The background url is resolved through AppServerUtils.getTempIp before loading.
                // The listener mirrors the result into the background: on success the loaded logo
                // bitmap is blurred into iv_bg, and on failure the default bitmap is blurred
                // instead.
                ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(content.background.pic_url), iv_logo, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        iv_bg.setImageBitmap(Bitmap2Blur.getBitmap_Blur(mView.getContext(),
                                CommUtils.getDefaulBitmap(mView.getContext()),
                                15));
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        iv_bg.setImageBitmap(Bitmap2Blur.getBitmap_Blur(mView.getContext(),
                                bitmap,
                                15));
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
                mView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        RadioData radioData = null;
                        // Radio data is taken only from the first background action, and only when
                        // that action's data is a RadioData.
                        if (LayoutRecommLiveRoom.this.content != null && LayoutRecommLiveRoom.this.content.background.actionList.size() > 0
                                && LayoutRecommLiveRoom.this.content.background.actionList.get(0).iData != null) {
                            GeneralBaseData gb = LayoutRecommLiveRoom.this.content.background.actionList.get(0).iData;
                            if (gb instanceof RadioData) {
                                radioData = (RadioData) gb;
                            }
                        }
                        // A radio with no album, or with an album whose id is empty, borrows the
                        // chat room's first album if the chat room has one.
                        if (radioData != null && (radioData.album == null || TextUtils.isEmpty(((AlbumData) radioData.album).id)) && crc != null && crc.albumList.size() > 0) {
                            radioData.album = crc.albumList.get(0);
                        }
                        // The patched radio data is attached to the chat-room data before
                        // delegating, so it is in place when mData.OnClick runs.
                        if (crc != null) crc.radioData = radioData;
                        mData.OnClick(arg0);
                    }
                });
            }
        }
    }
}
