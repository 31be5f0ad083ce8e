/*
 * Carries the query fields for a recommendation request and decides which of them go into the
 * parameter string. The Rtp constants list the values rtp may take; rtp starts as RtpInfo.
 * getUploadString picks between two parameter sets by comparing rtp with RtpInfo, so rtp is the
 * switch that shapes the request.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public class UpRecommendTripleData implements Serializable {

    private static final long serialVersionUID = 2L;

    // rtp 的可取值
    public static final String RtpHome = "home";
    public static final String RtpRadio = "radio";
    public static final String RtpStarDj = "star_dj";
    public static final String RtpDj_atten = "dj_atten";
    public static final String RtpRadio_coll = "radio_coll";
    public static final String RtpRadio_appo = "radio_appo";
    public static final String RtpAlbum_root = "album_root";
    public static final String RtpAlbum_subs = "album_subs";
    public static final String RtpCategory = "category";
    public static final String RtpCategoryRadio = "category_radio";
    public static final String RtpCategoryAlbum = "category_album";
    public static final String RtpPopUp = "pop_up";
    public static final String RtpPopularize = "popularize";
    public static final String RtpSearch = "search";
    public static final String RtpInfo = "info";

    /**
     * Has the same value as RtpAlbum_root, so code that sets either constant produces the same
     * rtp.
     */
    public static final String RtpAlbumRoot = "album_root";
    public static final String RtpSpecial_single = "special_single";
    public static final String RtpRanking = "ranking";
    public static final String RtpType_hot = "type_hot";
    public static final String RtpType_triple = "type_triple";
    public static final String RtpArea_hot = "area_hot";
    public static final String RtpArea_triple = "area_triple";

    /**
     * Must not be null, since getUploadString calls rtp.equals directly and would throw.
     */
    public String rtp = RtpInfo;                      //推荐类型
    public String rid = "";                  //当前个体数据的id
    public String name = "";
    public int pno = 1;                              //pno	int	可选	取第几页数据
    public int pse = 5;                              //pse	int	可选	一页总共多少数据
    public String resource_type;


    public UpRecommendTripleData() {

    }


    /**
     * With the defaults (rtp is RtpInfo, pno 1, pse 5) the result carries pno 1 and pse 5 and no
     * rtp or rid. Setting rtp to RtpRadio with rid "7" sends rtp radio and rid 7 and drops paging.
     */
    public String getUploadString() {
        StringBuffer sb = new StringBuffer();
        // 资讯类型只按分页上传，其余类型上传 rtp 与 rid
        if (rtp.equals(RtpInfo)) {
            CommUtils.addParam(sb, "pno", Integer.toString(pno));
            CommUtils.addParam(sb, "pse", Integer.toString(pse));
        } else {
            CommUtils.addParam(sb, "rtp", rtp);
            CommUtils.addParam(sb, "rid", rid);
        }

        return sb.toString();
    }

}
