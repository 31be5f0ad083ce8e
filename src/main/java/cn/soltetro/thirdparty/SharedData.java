/*
 * Flattens one content object into the strings that the share code sends: title, subtitle, play
 * and share URLs, image URL and a longer text, plus a share-count record. init picks a branch by
 * the runtime type of its argument, fills the fields and returns this, so it can be chained after
 * construction.
 */
package cn.soltetro.thirdparty;

import android.text.TextUtils;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.UpObjectCountData;

/**
 * 通用分享数据
 * 从BaseData中抽取分享所用到的数据
 *
 */
public class SharedData {
    public GeneralBaseData baseData; // 对应的BaseData

    public UpObjectCountData upObjectCountData; // 分享计数上报数据
    public String title = "";
    public String subTitle = "";
    public String play_url = "";
    public String share_url = "";
    public String image_url = "";
    /**
     * init clears it for DjData and protocol SharedData; every other case keeps the default true.
     */
    public boolean isPlay = true;
    /**
     * init leaves it false in every branch. SinaUtils.share sends a webpage card only when it is
     * true, and otherwise sends an image with text.
     */
    public boolean supportLinkCard = false; // 是否支持链接卡片
    /**
     * Stays null when init gets null or an unmatched type. The QQ_WB and Sina posts append
     * share_url to it.
     */
    public String longStr;

    /**
     * A null argument changes nothing and returns this with its defaults. The instanceof chain is
     * checked in order, and the first matching type wins.
     */
    public SharedData init(GeneralBaseData baseData) {
        if (baseData != null) {
            this.baseData = baseData;
            upObjectCountData = new UpObjectCountData();
            upObjectCountData.cot = "share_count";
            // rid starts as the content id and cot as share_count. Each branch below sets rtp,
            // except the protocol SharedData branch, which leaves it unset.
            upObjectCountData.rid = baseData.id;

            if (baseData instanceof ChaptersData) {
                ChaptersData data = (ChaptersData) baseData;
                upObjectCountData.rtp = "chapter";
                title = data.name;
                subTitle = "栏目《" + ((AlbumData) data.album) .name + "》";
                play_url = data.url;
                share_url = data.share_play_url;
                // An empty chapter share URL falls back to the album's share_play_url.
                if (TextUtils.isEmpty(share_url)) {
                    share_url = data.album.share_play_url;
                }
                image_url = ((AlbumData) data.album) .logo;
                longStr = title + "《" + ((AlbumData) data.album) .name + "》" + "星河电台为您推荐,点击查看更多（来自@星河FM） ";
            } else if (baseData instanceof AlbumData) {
                AlbumData data = (AlbumData) baseData;
                // For a live album the record points at the current program under rtp radio. If
                // there is no current program, rid stays the album id and rtp stays unset.
                if (data.isLive()) {
                    ProgramData pData = data.getCurProgramData();
                    if (pData != null) {
                        upObjectCountData.rid = pData.id;
                        upObjectCountData.rtp = "radio";
                    }
                } else {
                    upObjectCountData.rtp = "album";
                }
                title = "《" + data.name + "》";
                subTitle = data.intro;
                play_url = data.url;
                share_url = data.share_play_url;
                image_url = data.logo;
                longStr = "栏目" + this.title + "星河电台为您推荐 :" + data.intro + ",点击查看更多（来自@星河FM）";
            } else if (baseData instanceof ProgramData) {
                ProgramData data = (ProgramData) baseData;
                upObjectCountData.rtp = "radio";
                title = "《" + ((RadioData) data.radio).name + "》" + data.name;
                subTitle = "我正在使用星河电台收听电台哦，一起来听听吧！";
                play_url = data.url;
                share_url = data.share_play_url;
                // An empty program share URL falls back to its radio's share_play_url.
                if (TextUtils.isEmpty(share_url)) {
                    share_url = data.radio.share_play_url;
                }
                image_url = ((RadioData) data.radio).logo;
                longStr = title + " 星河电台为您推荐,点击查看更多（来自@星河FM）";
                supportLinkCard = false;
            } else if (baseData instanceof DjData) {
                isPlay = false;
                DjData data = (DjData) baseData;
                upObjectCountData.rtp = "dj";
                title = "星河电台主播：" + data.name;
                subTitle = data.intro;
                play_url = data.url;
                share_url = data.share_play_url;
                // A DjData with no share_play_url shares its url instead.
                if (TextUtils.isEmpty(share_url)) {
                    share_url = data.url;
                }
                image_url = data.logo;
                longStr = title + "，" + data.intro + ",点击查看更多（来自@星河FM）";
                supportLinkCard = false;
            } else if (baseData instanceof cn.soltetro.protocol.SharedData) {
                cn.soltetro.protocol.SharedData data = (cn.soltetro.protocol.SharedData) baseData;
                title = data.title;
                subTitle = data.subtitle;
                play_url = "";
                image_url = data.logo;
                share_url = data.url;
                longStr = title + "，" + subTitle + "星河电台为您推荐 ,点击查看更多（来自@星河FM）";
                isPlay = false;
                supportLinkCard = false;
            }
        }
        return this;
    }
}
