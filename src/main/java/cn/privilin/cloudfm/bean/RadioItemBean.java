package cn.privilin.cloudfm.bean;

import android.text.TextUtils;

import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.RadioData;

import java.io.Serializable;

/**
 * One entry of the older favourites files (CommUtils.ReadFavorates_*): a radio, programme or album
 * by id, name, play address and logo. The alarm plays one through convert2RadioData.
 */
public class RadioItemBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ChannelID = "";
	public String ChannelName = "";
	/** The play address. */
	public String ChannelAddress = "";
	public String RadioLogo = "";
	/** The details page address. */
	public String url = "";

	/** A radio that plays ChannelAddress. */
	public RadioData convert2RadioData() {
		RadioData r = new RadioData();
		r.id = ChannelID == null ? "" : ChannelID;
		r.name = ChannelName == null ? "" : ChannelName;
		r.logo = RadioLogo == null ? "" : RadioLogo;
		r.url = url == null ? "" : url;
		if (!TextUtils.isEmpty(ChannelAddress)) {
			PlayUrlData p = new PlayUrlData();
			p.url = ChannelAddress;
			r.playUrlList.add(p);
		}
		return r;
	}
}
