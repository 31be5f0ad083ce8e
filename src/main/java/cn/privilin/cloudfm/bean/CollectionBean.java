package cn.privilin.cloudfm.bean;

import android.text.TextUtils;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;

/**
 * One row of the collection table (CollectionManager / DatabaseHelper): a followed album or a
 * favourite radio, the table's form of a favourites entry (RadioItemBean). rid is the album's or
 * radio's id (ChannelID holds the same), ChannelName its name, ChannelAddress its play address (a
 * radio's stream, an album's page), RadioLogo its logo, url its details page. data keeps the whole
 * album or radio object when one was collected.
 */
public class CollectionBean extends RadioItemBean {
	private static final long serialVersionUID = 1L;

	public static final String TYPE_ALBUM = "album";
	public static final String TYPE_RADIO = "radio";

	public String rid = "";
	/** "album" or "radio". */
	public String type = TYPE_ALBUM;
	/** When it was collected (ms). */
	public long addTime = 0;
	/** The collected album or radio, when known. */
	public GeneralBaseData data = null;

	/** Marked in the edit list. */
	public boolean mIsDelete = false;

	private static String nonNull(String v) {
		return v == null ? "" : v;
	}

	public static CollectionBean convertAlbum2CollectionBean(AlbumChaptersListData ad) {
		CollectionBean b = new CollectionBean();
		b.type = TYPE_ALBUM;
		if (ad == null || ad.album == null) {
			return b;
		}
		AlbumData a = ad.album;
		b.rid = nonNull(a.id);
		b.ChannelID = nonNull(a.id);
		b.ChannelName = nonNull(a.name);
		b.url = TextUtils.isEmpty(a.url) ? nonNull(a.details_url) : a.url;
		b.ChannelAddress = TextUtils.isEmpty(a.details_url) ? nonNull(a.url) : a.details_url;
		b.RadioLogo = TextUtils.isEmpty(a.logo) ? nonNull(a.play_pic) : a.logo;
		b.data = a;
		return b;
	}

	public static CollectionBean convertRadio2CollectionBean(RadioData radio) {
		CollectionBean b = new CollectionBean();
		b.type = TYPE_RADIO;
		if (radio == null) {
			return b;
		}
		b.rid = nonNull(radio.id);
		b.ChannelID = nonNull(radio.id);
		b.ChannelName = nonNull(radio.name);
		b.url = nonNull(radio.url);
		b.RadioLogo = nonNull(radio.logo);
		if (radio.playUrlList != null && radio.playUrlList.size() > 0 && radio.playUrlList.get(0) != null) {
			b.ChannelAddress = nonNull(radio.playUrlList.get(0).url);
		} else {
			b.ChannelAddress = nonNull(radio.url);
		}
		b.data = radio;
		return b;
	}

	/** The collected radio, or one rebuilt from the row. */
	public RadioData toRadioData() {
		if (data instanceof RadioData) {
			return (RadioData) data;
		}
		RadioData r = convert2RadioData();
		r.id = nonNull(rid);
		return r;
	}

	/** The collected album, or one rebuilt from the row. */
	public AlbumData toAlbumData() {
		if (data instanceof AlbumData) {
			return (AlbumData) data;
		}
		AlbumData a = new AlbumData();
		a.id = nonNull(rid);
		a.name = nonNull(ChannelName);
		a.logo = nonNull(RadioLogo);
		a.url = nonNull(url);
		a.details_url = nonNull(ChannelAddress);
		return a;
	}
}
