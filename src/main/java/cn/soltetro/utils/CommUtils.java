package cn.soltetro.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.RadioItemBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.UploadSearchData;

/**
 * The app's common helpers: request parameters and HTTP calls to the server, numbers and
 * times, images, network state, files and folders (InitSD), saved account info, and the web
 * URLs built from the server config.
 */
public class CommUtils {

	// ------------------------------------------------------------------ request / protocol

	/** DES key of the request parameter cipher. */
	public static final String ENCRYPT_KEY = "sT0lteTr";
	/** How long a list is kept before a page refreshes it again (ms). */
	public static final long REFRESH_TIMER_OUT = 10 * 60 * 1000L;
	/** Picture density level chosen by the play screen. */
	public static int PIXELS_Defined = 0;

	private static final int HTTP_TIMEOUT = 15000;

	/** URL-encodes text as UTF-8 (null gives ""). */
	public static String ToEncoder(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Appends "[&]key=ToEncoder(value)" to sb. */
	public static void addParam(StringBuffer sb, String key, String value) {
		if (sb == null || key == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(key).append('=').append(ToEncoder(value));
	}

	private static String signedInName() {
		try {
			UserManager um = UserManager.getInstance();
			if (um.isLogin()) {
				String n = um.getRegisterName();
				return n == null ? "" : n;
			}
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
		return "";
	}

	private static String signedInPassword() {
		try {
			UserManager um = UserManager.getInstance();
			if (um.isLogin()) {
				String p = um.getPwd();
				return p == null ? "" : p;
			}
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
		return "";
	}

	private static String buildCommon(String user, String password) {
		StringBuffer sb = new StringBuffer();
		String imei = "";
		try {
			imei = SolteTroApplication.getImei();
		} catch (Throwable e) {
			// no phone id readable (no permission): sent empty
		}
		addParam(sb, "imei", imei);
		addParam(sb, "sysid", String.valueOf(SolteTroApplication.getSysID()));
		addParam(sb, "verid", String.valueOf(SolteTroApplication.getVersionID()));
		addParam(sb, "chnid", String.valueOf(SolteTroApplication.getChannelID()));
		addParam(sb, "usr", user);
		addParam(sb, "usp", password);
		return sb.toString();
	}

	/**
	 * The parameters every request carries:
	 * imei, sysid, verid, chnid and the signed-in user's usr (register name) / usp (password).
	 */
	public static String GetCommonParameter() {
		return buildCommon(signedInName(), signedInPassword());
	}

	/** The common parameters with usr = userName (and the signed-in password, if any). */
	public static String GetCommonParameter1(String userName) {
		return buildCommon(userName == null ? "" : userName, signedInPassword());
	}

	/**
	 * "enc=" + URL-encoded Base64 of DES(s) (key "sT0lteTr"); the server reverses it with
	 * DESutil.decrypt.
	 */
	public static String GetEncryptPara(String s) {
		return "enc=" + ToEncoder(DESutil.encrypt(s == null ? "" : s, ENCRYPT_KEY));
	}

	/** Encrypts withParam followed by the common parameters. */
	public static String GetCommonParameterAndEncrypt(String withParam) {
		String plain;
		if (TextUtils.isEmpty(withParam)) {
			plain = GetCommonParameter();
		} else {
			plain = withParam + "&" + GetCommonParameter();
		}
		return GetEncryptPara(plain);
	}

	/** Adds the encrypted common parameters to a web page URL. */
	public static String addCommonParameter2Url(String url) {
		if (url == null) {
			return null;
		}
		String sep = url.contains("?") ? "&" : "?";
		return url + sep + GetEncryptPara(GetCommonParameter());
	}

	/**
	 * HTTP GET of http://host[:port]/servicePath?params. A host without a port gets the port of
	 * the configured server; a host given as a full "http://..." URL is used as it is.
	 * Returns the body, or null on any failure.
	 */
	public static byte[] GetHttpURLData(String host, String servicePath, String params) {
		if (TextUtils.isEmpty(host)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String h = host.trim();
		if (h.startsWith("http://") || h.startsWith("https://")) {
			sb.append(h);
		} else {
			sb.append("http://").append(h);
			if (h.indexOf(':') < 0) {
				String port = AppServerUtils.getInstance().getServerPort();
				if (!TextUtils.isEmpty(port)) {
					sb.append(':').append(port);
				}
			}
		}
		if (!TextUtils.isEmpty(servicePath)) {
			if (sb.charAt(sb.length() - 1) != '/' && !servicePath.startsWith("/")) {
				sb.append('/');
			}
			sb.append(servicePath);
		}
		if (!TextUtils.isEmpty(params)) {
			sb.append(sb.indexOf("?") >= 0 ? '&' : '?').append(params);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			return NetUtils.readAll(conn.getInputStream());
		} catch (Exception e) {
			LogUtils.DebugLog("GetHttpURLData fail " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Search upload data: type, keyword and page number. */
	public static UploadSearchData setUploadSearchData(String type, String kwd, int page) {
		UploadSearchData d = new UploadSearchData();
		d.type = type;
		d.kwd = kwd;
		d.pno = String.valueOf(page);
		return d;
	}

	/** Removes spaces, tabs and line breaks. */
	public static String ReplaceBlank(String s) {
		if (s == null) {
			return "";
		}
		return Pattern.compile("\\s*|\t|\r|\n").matcher(s).replaceAll("");
	}

	/** Bytes as UTF-8 text ("" for null). */
	public static String byteToString(byte[] data) {
		if (data == null) {
			return "";
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	public static void SendMessage(Handler handler, int what, int arg1) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		}
	}

	// ------------------------------------------------------------------ numbers

	public static int convert2int(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (Exception e2) {
				return 0;
			}
		}
	}

	public static long convert2long(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			try {
				return (long) Double.parseDouble(s);
			} catch (Exception e2) {
				return 0;
			}
		}
	}

	public static int IntegerObject(String s) {
		return convert2int(s);
	}

	public static String StringObject(int i) {
		return String.valueOf(i);
	}

	public static double StringToDouble(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String shortCount(long n, boolean plus) {
		if (n >= 100000000L) {
			double v = Math.floor(n / 10000000.0) / 10.0;
			return trimZero(v) + "亿" + (plus && v * 100000000L < n ? "+" : "");
		}
		if (n >= 10000L) {
			double v = Math.floor(n / 1000.0) / 10.0;
			return trimZero(v) + "万" + (plus && v * 10000L < n ? "+" : "");
		}
		return String.valueOf(n);
	}

	private static String trimZero(double v) {
		if (v == Math.floor(v)) {
			return String.valueOf((long) v);
		}
		return String.valueOf(v);
	}

	/** A count for display: 12345 gives "1.2万"; text that is no number stays as it is. */
	public static String getCount(String count) {
		if (count == null) {
			return "";
		}
		String t = count.trim();
		if (!t.matches("\\d+")) {
			return count;
		}
		return shortCount(convert2long(t), false);
	}

	public static String getCount(int count) {
		return shortCount(count < 0 ? 0 : count, false);
	}

	/** As getCount, with "+" when the shown figure is rounded down ("1.2万+"). */
	public static String getCountPlus(String count) {
		if (count == null) {
			return "";
		}
		String t = count.trim();
		if (!t.matches("\\d+")) {
			return count;
		}
		return shortCount(convert2long(t), true);
	}

	public static String getCountPlus(int count) {
		return shortCount(count < 0 ? 0 : count, true);
	}

	/** Rows needed for count items at cols per row. */
	public static int getLines(int count, int cols) {
		if (cols <= 0 || count <= 0) {
			return 0;
		}
		return (count + cols - 1) / cols;
	}

	// ------------------------------------------------------------------ time

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyy.MM.dd HH:mm:ss",
			"yyyy.MM.dd" };

	private static Date parseDate(String s) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		s = s.trim();
		if (s.matches("\\d{10,13}")) {
			long v = convert2long(s);
			return new Date(s.length() == 10 ? v * 1000L : v);
		}
		for (String p : DATE_PATTERNS) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.CHINA);
				f.setLenient(false);
				return f.parse(s);
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}

	/** Date text ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" …) as ms since 1970; 0 if unreadable. */
	public static long dateConverToLongTime(String date) {
		Date d = parseDate(date);
		return d == null ? 0 : d.getTime();
	}

	/** Date text in the given pattern as ms (e.g. "HH:mm" gives ms of that time on 1970-01-01). */
	public static long dateConverToLongTime(String date, String pattern) {
		if (TextUtils.isEmpty(date)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String convertMillsToDate(long ms) {
		return convertMillsToDate(ms, "yyyy-MM-dd HH:mm:ss");
	}

	public static String convertMillsToDate(long ms, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	/** Today as "yyyy-MM-dd". */
	public static String getNowDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** Day of week of a "yyyy-MM-dd" date, 0 = Sunday … 6 = Saturday (today if unreadable). */
	public static int dayForWeek(String date) {
		Date d = parseDate(date);
		return dayForWeek(d == null ? new Date() : d);
	}

	public static int dayForWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date == null ? new Date() : date);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** Minutes of the day of "HH:mm" or "HH:mm:ss" text. */
	private static int minutesOf(String t) throws ParseException {
		if (t == null) {
			throw new ParseException("null time", 0);
		}
		String[] s = t.trim().split(":");
		if (s.length < 2) {
			throw new ParseException("bad time " + t, 0);
		}
		try {
			int h = Integer.parseInt(s[0].trim());
			int m = Integer.parseInt(s[1].trim());
			return h * 60 + m;
		} catch (NumberFormatException e) {
			throw new ParseException("bad time " + t, 0);
		}
	}

	/**
	 * True when now lies in [start, end) of today, times "HH:mm"; an end before the start runs
	 * past midnight, an end of "00:00" means midnight.
	 */
	public static boolean isCurrentTimeBetween(String start, String end) throws ParseException {
		int s = minutesOf(start);
		int e = minutesOf(end);
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		if (e == 0 && s > 0) {
			e = 24 * 60;
		}
		if (e > s) {
			return now >= s && now < e;
		}
		if (e < s) {
			return now >= s || now < e;
		}
		return false;
	}

	/** Index of the programme on air now (0 if none). */
	public static int getCurrentProgramIndex(ArrayList<ProgramData> list) {
		if (list == null) {
			return 0;
		}
		for (int i = 0; i < list.size(); i++) {
			ProgramData p = list.get(i);
			if (p == null) {
				continue;
			}
			try {
				if (isCurrentTimeBetween(p.start_time, p.end_time)) {
					return i;
				}
			} catch (ParseException e) {
				// skip
			}
		}
		return 0;
	}

	/** "5" gives "05". */
	public static String getDoubleTime(String s) {
		if (s == null) {
			return "00";
		}
		return s.length() == 1 ? "0" + s : s;
	}

	private static String secondsText(long sec) {
		long h = sec / 3600;
		long m = (sec % 3600) / 60;
		long s = sec % 60;
		if (h > 0) {
			return h + ":" + getDoubleTime(String.valueOf(m)) + ":" + getDoubleTime(String.valueOf(s));
		}
		return getDoubleTime(String.valueOf(m)) + ":" + getDoubleTime(String.valueOf(s));
	}

	/** A duration for display without a zero hour: "00:05:30" or "330" gives "05:30". */
	public static String getTime_no0(String duration) {
		if (TextUtils.isEmpty(duration)) {
			return "";
		}
		String d = duration.trim();
		if (d.matches("\\d+")) {
			return secondsText(convert2long(d));
		}
		if (d.matches("0+:\\d{1,2}:\\d{1,2}")) {
			return d.substring(d.indexOf(':') + 1);
		}
		return d;
	}

	/** A duration for display: seconds become "mm:ss"; text with ':' stays. */
	public static String getTimeFormat(String duration) {
		return getTime_no0(duration);
	}

	/** How long ago an offset in ms is: "刚刚", "5分钟前", "2小时前", "3天前". */
	public static String getTimebyOffTime(long off) {
		if (off < 60 * 1000L) {
			return "刚刚";
		}
		long min = off / 60000L;
		if (min < 60) {
			return min + "分钟前";
		}
		long h = min / 60;
		if (h < 24) {
			return h + "小时前";
		}
		long day = h / 24;
		if (day < 30) {
			return day + "天前";
		}
		if (day < 365) {
			return (day / 30) + "个月前";
		}
		return (day / 365) + "年前";
	}

	/** How long ago a time (ms) is, as getTimebyOffTime; 0 gives "刚刚". */
	public static String getTimeOff(long time) {
		if (time <= 0) {
			return "刚刚";
		}
		return getTimebyOffTime(System.currentTimeMillis() - time);
	}

	/** "x分钟前" etc. for a date text; "" when it cannot be read. */
	public static String getTimeAgoDisplay(String time, Context context) {
		Date d = parseDate(time);
		if (d == null) {
			return "";
		}
		return getTimebyOffTime(System.currentTimeMillis() - d.getTime());
	}

	/**
	 * A date text for lists: "刚刚", "x分钟前", "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" this year,
	 * else "yyyy-MM-dd"; unreadable text is shown as it is.
	 */
	public static String getTimeDisplay(String time, Context context) {
		Date d = parseDate(time);
		if (d == null) {
			return time == null ? "" : time;
		}
		long off = System.currentTimeMillis() - d.getTime();
		if (off >= 0 && off < 60 * 1000L) {
			return "刚刚";
		}
		if (off >= 0 && off < 60 * 60 * 1000L) {
			return (off / 60000L) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
		if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
			int dd = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
			if (dd == 0) {
				return "今天 " + hm;
			}
			if (dd == 1) {
				return "昨天 " + hm;
			}
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(d);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
	}

	// ------------------------------------------------------------------ screen and views

	private static int sScreenWidth = 0;
	private static int sScreenHeight = 0;

	public static void initScreenSize(Context context) {
		if (context == null) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
	}

	private static Context appContext() {
		if (SolteTroApplication.smAppContext != null) {
			return SolteTroApplication.smAppContext;
		}
		if (SolteTroApplication.mContext != null) {
			Context c = SolteTroApplication.mContext.getApplicationContext();
			return c != null ? c : SolteTroApplication.mContext;
		}
		return null;
	}

	public static int getScreenWidth() {
		if (sScreenWidth <= 0) {
			initScreenSize(appContext());
		}
		return sScreenWidth;
	}

	public static int getScreenHeight() {
		if (sScreenHeight <= 0) {
			initScreenSize(appContext());
		}
		return sScreenHeight;
	}

	public static int getStatusBarHeight(Context context) {
		if (context == null) {
			return 0;
		}
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}
		return dip2px(context, 25);
	}

	public static int dip2px(Context context, float dp) {
		if (context == null) {
			context = appContext();
		}
		float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static void showToast(Context context, String text) {
		if (context != null && text != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showDialog(Context context, String title, String message) {
		if (context == null) {
			return;
		}
		try {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton("确定", null).show();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	/** Asks the user to sign in; "登录" opens the sign-in screen. */
	public static void LoginDialog(final Context context, String message) {
		if (context == null) {
			return;
		}
		try {
			new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
					.setPositiveButton("登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtils.startSelcetLoginActivity(context);
						}
					}).setNegativeButton("取消", null).show();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private static String imageUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (url.startsWith("/")) {
			return "file://" + url;
		}
		return AppServerUtils.getTempIp(url);
	}

	public static void setImage(ImageView view, String url, DisplayImageOptions options) {
		try {
			if (view == null) {
				ImageLoader.getInstance().loadImage(imageUrl(url), options, null);
			} else {
				ImageLoader.getInstance().displayImage(imageUrl(url), view, options);
			}
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
	}

	public static void SetImage(ImageView view, String url) {
		SetImage(view, url, 0);
	}

	/** Loads url into view (type 2: round DJ style); a null view only preloads the picture. */
	public static void SetImage(ImageView view, String url, int type) {
		DisplayImageOptions opt = type == 2 ? SolteTroApplication.getDjOption() : null;
		try {
			if (view == null) {
				if (!TextUtils.isEmpty(url)) {
					ImageLoader.getInstance().loadImage(imageUrl(url), opt, null);
				}
			} else if (opt != null) {
				ImageLoader.getInstance().displayImage(imageUrl(url), view, opt);
			} else {
				ImageLoader.getInstance().displayImage(imageUrl(url), view);
			}
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
	}

	private static final android.util.LruCache<Integer, Bitmap> sResCache =
			new android.util.LruCache<Integer, Bitmap>(4 * 1024 * 1024) {
				@Override
				protected int sizeOf(Integer key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};

	/** The drawable as a decoded bitmap, kept in a small cache (null if it is no bitmap). */
	public static Bitmap getImageResource(Context context, int resId) {
		if (context == null || resId == 0) {
			return null;
		}
		Bitmap b = sResCache.get(resId);
		if (b == null || b.isRecycled()) {
			try {
				b = BitmapFactory.decodeResource(context.getResources(), resId);
			} catch (Throwable e) {
				b = null;
			}
			if (b != null) {
				sResCache.put(resId, b);
			}
		}
		return b;
	}

	/** Shows a drawable resource in an ImageView through the bitmap cache. */
	public static void setCacheImageResource(Context context, ImageView view, int resId) {
		if (view == null) {
			return;
		}
		Bitmap b = getImageResource(context != null ? context : view.getContext(), resId);
		if (b != null) {
			view.setImageBitmap(b);
		} else {
			view.setImageResource(resId);
		}
	}

	public static void setCacheImageResource(ImageView view, int resId) {
		if (view != null) {
			setCacheImageResource(view.getContext(), view, resId);
		}
	}

	public static void setImageViewResource(ImageView view, int resId) {
		if (view != null) {
			view.setImageResource(resId);
		}
	}

	public static void setViewBackgroundResource(View view, int resId) {
		if (view != null) {
			view.setBackgroundResource(resId);
		}
	}

	/** List look shared by the app's lists: no cache colour, no fading edge. */
	public static void initListView(ListView listView) {
		if (listView == null) {
			return;
		}
		listView.setCacheColorHint(0);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFadingEdgeLength(0);
	}

	private static void setPagerScroller(ViewPager pager, int duration) {
		if (pager == null) {
			return;
		}
		try {
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			f.set(pager, new FixedSpeedScroller(pager.getContext(), new DecelerateInterpolator(),
					duration));
		} catch (Throwable e) {
			LogUtils.DebugLog("changeViewPagerSpeedScroll " + e);
		}
	}

	/** Pager page changes animate in a fixed, slower time. */
	private static class FixedSpeedScroller extends Scroller {
		private final int mDuration;

		FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
			super(context, interpolator);
			mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

	/** Slower automatic page changes for the banner pagers. */
	public static void changeViewPagerSpeedScroll(ViewPager pager) {
		setPagerScroller(pager, 800);
	}

	/** Page change speed for the tab pagers. */
	public static void changeViewTabPagerSpeedScroll(ViewPager pager) {
		setPagerScroller(pager, 350);
	}

	public static void autoAdjustSetText(TextView view, String text, int width) {
		autoAdjustSetText(view, text, width, 0);
	}

	/**
	 * Sets text and shrinks the font until it fits on one line of width px (0: the view's
	 * width); maxSp is the largest size in sp (0: the view's current size). Never below 10 sp.
	 */
	public static void autoAdjustSetText(TextView view, String text, int width, int maxSp) {
		if (view == null) {
			return;
		}
		if (text == null) {
			text = "";
		}
		Context c = view.getContext();
		float density = c.getResources().getDisplayMetrics().scaledDensity;
		float size = maxSp > 0 ? maxSp * density : view.getTextSize();
		int w = width > 0 ? width : view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		float min = 10 * density;
		if (w > 0) {
			Paint p = new Paint(view.getPaint());
			p.setTextSize(size);
			while (size > min && p.measureText(text) > w) {
				size -= density;
				p.setTextSize(size);
			}
		}
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		view.setText(text);
	}

	/**
	 * Shows a picture (URL or local path) sized to fit within maxW x maxH dp and at least
	 * minW x minH dp, keeping its aspect.
	 */
	public static void setImageWithMaxHeightWidth(final Context context, String url,
			final ImageView view, final int maxW, final int maxH, final int minW, final int minH) {
		if (view == null || TextUtils.isEmpty(url)) {
			return;
		}
		try {
			ImageLoader.getInstance().displayImage(imageUrl(url), view, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View v) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View v, Bitmap bmp) {
					if (bmp == null) {
						return;
					}
					Context ctx = context != null ? context : view.getContext();
					float w = bmp.getWidth();
					float h = bmp.getHeight();
					float maxWp = dip2px(ctx, maxW), maxHp = dip2px(ctx, maxH);
					float minWp = dip2px(ctx, minW), minHp = dip2px(ctx, minH);
					float scale = Math.min(maxWp / w, maxHp / h);
					if (scale > 1f) {
						scale = Math.max(1f, Math.max(minWp / w, minHp / h));
						scale = Math.min(scale, Math.min(maxWp / w, maxHp / h));
					}
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					if (lp != null) {
						lp.width = Math.max((int) (w * scale), (int) minWp);
						lp.height = Math.max((int) (h * scale), (int) minHp);
						view.setLayoutParams(lp);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View v) {
				}
			});
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
	}

	/** A WebView with scripts and storage on, for pages loaded in the background. */
	public static WebView getWebView(Context context) {
		WebView webView = new WebView(context);
		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		return webView;
	}

	// ------------------------------------------------------------------ bitmaps

	public static Bitmap bytes2Bimap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Throwable e) {
			return null;
		}
	}

	/** JPEG bytes of a bitmap. */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return bos.toByteArray();
	}

	/** JPEG bytes of a (thumbnail) bitmap, recycling it when asked. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
		if (needRecycle) {
			bmp.recycle();
		}
		return bos.toByteArray();
	}

	/** Decodes a picture file, scaled down to at most about 800 px on its long side. */
	public static Bitmap initImage(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		int longSide = Math.max(o.outWidth, o.outHeight);
		while (longSide / sample > 800) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	/** The app's default picture. */
	public static Bitmap getDefaulBitmap(Context context) {
		return getImageResource(context != null ? context : appContext(), R.drawable.default_album);
	}

	private static Bitmap loadBitmap(String url, int maxSide) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		byte[] data;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			data = NetUtils.GetHttpData(AppServerUtils.getTempIp(url), false);
		} else {
			data = FileUtils.getFileDataByte(url);
		}
		if (data == null) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (maxSide > 0) {
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			int sample = 1;
			while (Math.max(o.outWidth, o.outHeight) / sample > maxSide * 2) {
				sample *= 2;
			}
			o = new BitmapFactory.Options();
			o.inSampleSize = sample;
		}
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, o);
		if (b != null && maxSide > 0 && Math.max(b.getWidth(), b.getHeight()) > maxSide) {
			float s = (float) maxSide / Math.max(b.getWidth(), b.getHeight());
			Bitmap t = Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * s)),
					Math.max(1, (int) (b.getHeight() * s)), true);
			if (t != b) {
				b.recycle();
			}
			b = t;
		}
		return b;
	}

	/** A thumbnail (at most 150 px) of a picture URL; the default picture when it fails. */
	public static Bitmap getBitmap(Context context, String url) {
		Bitmap b = loadBitmap(url, 150);
		return b != null ? b : getDefaulBitmap(context);
	}

	/** The picture at full size; the default picture when it fails. */
	public static Bitmap getBitmap_noCompressed(Context context, String url) {
		Bitmap b = loadBitmap(url, 0);
		return b != null ? b : getDefaulBitmap(context);
	}

	/** The picture at full size; null when it fails. */
	public static Bitmap getBitmap_noDefault(Context context, String url) {
		return loadBitmap(url, 0);
	}

	/** The picture at full size (at most screen size); the default picture when it fails. */
	public static Bitmap getBitmapFull(Context context, String url) {
		int max = Math.max(getScreenWidth(), getScreenHeight());
		Bitmap b = loadBitmap(url, max > 0 ? max : 0);
		return b != null ? b : getDefaulBitmap(context);
	}

	/** A picture read from a local file (ad_pic_no is null when unreadable). */
	public static class LocalPicData {
		public Bitmap ad_pic_no;
	}

	public static LocalPicData getLocalFileBitmap(String fileName) {
		LocalPicData d = new LocalPicData();
		try {
			if (fileName != null && new File(fileName).isFile()) {
				d.ad_pic_no = BitmapFactory.decodeFile(fileName);
			}
		} catch (Throwable e) {
			d.ad_pic_no = null;
		}
		return d;
	}

	/**
	 * Downloads a picture to fileName on a worker thread; handler (may be null) then gets
	 * what=1 (arg1 1 ok / 0 failed, obj = fileName).
	 */
	public static void DownImageFile(final String url, final String fileName, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				byte[] data = NetUtils.GetHttpData(AppServerUtils.getTempIp(url), false);
				if (data != null && fileName != null) {
					FileOutputStream fos = null;
					try {
						makesureFileExist(fileName);
						fos = new FileOutputStream(fileName);
						fos.write(data);
						ok = true;
					} catch (Exception e) {
						LogUtils.PST(e);
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
							}
						}
					}
				}
				if (handler != null) {
					Message msg = handler.obtainMessage(1, ok ? 1 : 0, 0, fileName);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// ------------------------------------------------------------------ network state

	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			context = appContext();
		}
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isConnect(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isConnect(context);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when connected through mobile data (traffic costs money). */
	public static boolean isDataFlowConnect(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI
				&& info.getType() != ConnectivityManager.TYPE_ETHERNET;
	}

	/** "wifi", "mobile" or "none". */
	public static String CheckNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return "mobile";
	}

	/** "1" when a wired headset is plugged in, else "0". */
	public static String getHeadSetState(Context context) {
		try {
			AudioManager am = (AudioManager) (context != null ? context : appContext())
					.getSystemService(Context.AUDIO_SERVICE);
			return am != null && am.isWiredHeadsetOn() ? "1" : "0";
		} catch (Throwable e) {
			return "0";
		}
	}

	/** "1" when a Bluetooth headset or A2DP device is connected, else "0". */
	public static String getBluetoothState() {
		try {
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if (ba != null && ba.isEnabled()
					&& (ba.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
					|| ba.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)) {
				return "1";
			}
		} catch (Throwable e) {
			// no permission or no adapter
		}
		return "0";
	}

	// ------------------------------------------------------------------ files and folders

	public static void saveObjectData(Object obj, String path) {
		ObjectUtils.saveObjectData(obj, path);
	}

	public static Object loadObjectData(String path) {
		return ObjectUtils.loadObjectData(path);
	}

	/** Makes the folders of a path: a path ending with a separator is a folder itself. */
	public static void makesureFileExist(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File f = new File(path);
		if (path.endsWith(File.separator) || path.endsWith("/")) {
			if (!f.exists()) {
				f.mkdirs();
			}
			return;
		}
		File parent = f.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/** True when the app's storage folder is usable. */
	public static boolean HaveSdcard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		if (TextUtils.isEmpty(SolteTroApplication.gFileFolder)) {
			InitSD();
		}
		return !TextUtils.isEmpty(SolteTroApplication.gFileFolder)
				&& new File(SolteTroApplication.gFileFolder).canWrite();
	}

	private static void makeDir(String path) {
		if (path != null) {
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	/**
	 * Sets the app's folders (SolteTroApplication.gFilePath, gFileFolder…, gFileProtocolCachePath
	 * for the protocol cache) under the app's external files folder, or its internal files folder
	 * when there is none, and creates them. gFilePath ends with a separator, the gFileFolder…
	 * paths do not.
	 */
	public static synchronized void InitSD() {
		Context c = appContext();
		if (c == null) {
			return;
		}
		File base = null;
		try {
			base = c.getExternalFilesDir(null);
			if (base != null && !base.exists() && !base.mkdirs()) {
				base = null;
			}
		} catch (Throwable e) {
			base = null;
		}
		if (base == null) {
			base = c.getFilesDir();
		}
		if (base == null) {
			return;
		}
		String root = base.getAbsolutePath();
		String sep = File.separator;
		SolteTroApplication.gFileFolder = root;
		SolteTroApplication.gFilePath = root + sep;
		SolteTroApplication.gFileFolderAudio = root + sep + "audio";
		SolteTroApplication.gFileFolderAudioAD = root + sep + "audio_ad";
		SolteTroApplication.gFileFolderAudioPack = root + sep + "audiopack";
		SolteTroApplication.gFileFolderDownImage = root + sep + "image";
		SolteTroApplication.gFileFolderHistoryPlay = root + sep + "history";
		SolteTroApplication.gFileFolderRecommend = root + sep + "recommend";
		SolteTroApplication.gFileFolderUpImage = root + sep + "upimage";
		SolteTroApplication.gFileProtocolCachePath = root + sep + SolteTroApplication.ProtocolCachePath;
		SolteTroApplication.gMyFilePath = root + sep + "my";

		makeDir(root);
		makeDir(SolteTroApplication.gFileFolderAudio);
		makeDir(SolteTroApplication.gFileFolderAudioAD);
		makeDir(SolteTroApplication.gFileFolderAudioPack);
		makeDir(SolteTroApplication.gFileFolderDownImage);
		makeDir(SolteTroApplication.gFileFolderHistoryPlay);
		makeDir(SolteTroApplication.gFileFolderRecommend);
		makeDir(SolteTroApplication.gFileFolderUpImage);
		makeDir(SolteTroApplication.gFileProtocolCachePath);
		makeDir(SolteTroApplication.gMyFilePath);
		makeDir(root + sep + "download");
		makeDir(root + sep + "download_program");
		makeDir(root + sep + "downloadTmp");
	}

	/** Free space under path in MB. */
	public static double getAvailableInternalMemorySize(String path) {
		try {
			StatFs sf = new StatFs(TextUtils.isEmpty(path)
					? Environment.getDataDirectory().getPath() : path);
			return (double) sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / 1024.0 / 1024.0;
		} catch (Throwable e) {
			return 0;
		}
	}

	/** Total space under path in MB. */
	public static double getTotalInternalMemorySize(String path) {
		try {
			StatFs sf = new StatFs(TextUtils.isEmpty(path)
					? Environment.getDataDirectory().getPath() : path);
			return (double) sf.getBlockCountLong() * sf.getBlockSizeLong() / 1024.0 / 1024.0;
		} catch (Throwable e) {
			return 0;
		}
	}

	private static long sizeOf(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long total = 0;
		File[] fs = f.listFiles();
		if (fs != null) {
			for (File c : fs) {
				total += sizeOf(c);
			}
		}
		return total;
	}

	/** Size of a file or a folder with its contents, in MB. */
	public static double getDocumentSize(File file) {
		return sizeOf(file) / 1024.0 / 1024.0;
	}

	/** A size in MB for display: "512.00M" or "1.50G". */
	public static String getFileSize(double mb) {
		if (mb >= 1024) {
			return String.format(Locale.US, "%.2fG", mb / 1024.0);
		}
		return String.format(Locale.US, "%.2fM", mb);
	}

	/** A size in MB as whole megabytes ("128"). */
	public static String convertFileSizeFromDouble(double mb) {
		return String.valueOf((long) mb);
	}

	/** Total size of listed files in MB, two decimals ("12.34"). */
	public static String getFileListSize(ArrayList<FileUtils.FileData> list) {
		long total = 0;
		if (list != null) {
			for (FileUtils.FileData d : list) {
				if (d != null) {
					total += d.isPath ? sizeOf(new File(d.filePath)) : d.length;
				}
			}
		}
		return String.format(Locale.US, "%.2f", total / 1024.0 / 1024.0);
	}

	/** A file name without its extension. */
	public static String getDeleteExtraName(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		int sep = fileName.lastIndexOf('/');
		if (dot > 0 && dot > sep) {
			return fileName.substring(0, dot);
		}
		return fileName;
	}

	/** The file path behind a picked content or file Uri (null if unknown). */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme()) && context != null) {
			Cursor cursor = null;
			try {
				String[] proj = { MediaStore.MediaColumns.DATA };
				cursor = context.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (idx >= 0) {
						return cursor.getString(idx);
					}
				}
			} catch (Exception e) {
				LogUtils.PST(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return uri.getPath();
	}

	/** Duration in whole seconds of an ADTS AAC file (counts its frames); 0 if unreadable. */
	public static int getAACDuration(String path) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "r");
			long len = raf.length();
			long pos = 0;
			long frames = 0;
			int sampleRate = 0;
			byte[] h = new byte[7];
			int[] rates = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
					11025, 8000, 7350 };
			while (pos + 7 <= len) {
				raf.seek(pos);
				raf.readFully(h);
				if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xF0) != 0xF0) {
					pos++;
					continue;
				}
				int sfi = (h[2] & 0x3C) >> 2;
				if (sfi < rates.length && sampleRate == 0) {
					sampleRate = rates[sfi];
				}
				int frameLen = ((h[3] & 0x03) << 11) | ((h[4] & 0xFF) << 3) | ((h[5] & 0xE0) >> 5);
				if (frameLen < 7) {
					pos++;
					continue;
				}
				frames++;
				pos += frameLen;
			}
			if (sampleRate == 0) {
				return 0;
			}
			return (int) (frames * 1024 / sampleRate);
		} catch (Exception e) {
			return 0;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Duration in whole seconds of an FLV file (timestamp of its last tag); 0 if unreadable. */
	public static int getFlvDuration(String path) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "r");
			long len = raf.length();
			byte[] head = new byte[9];
			raf.readFully(head);
			if (head[0] != 'F' || head[1] != 'L' || head[2] != 'V') {
				return 0;
			}
			long pos = ((head[5] & 0xFF) << 24 | (head[6] & 0xFF) << 16 | (head[7] & 0xFF) << 8
					| (head[8] & 0xFF)) + 4;
			long lastTs = 0;
			byte[] tag = new byte[11];
			while (pos + 11 <= len) {
				raf.seek(pos);
				raf.readFully(tag);
				int dataSize = (tag[1] & 0xFF) << 16 | (tag[2] & 0xFF) << 8 | (tag[3] & 0xFF);
				long ts = ((tag[7] & 0xFFL) << 24) | ((tag[4] & 0xFFL) << 16)
						| ((tag[5] & 0xFFL) << 8) | (tag[6] & 0xFFL);
				if (ts > lastTs) {
					lastTs = ts;
				}
				pos += 11 + dataSize + 4;
			}
			return (int) (lastTs / 1000);
		} catch (Exception e) {
			return 0;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// ------------------------------------------------------------------ account info

	private static final String REGISTER_FILE = "_register_.dat";
	private static final String HUANXIN_FILE = "_huanxin_.dat";

	private static void writeInfo(String file, String a, String b, String c, String d, String e) {
		String base = FileUtils.getAppBasePath();
		if (TextUtils.isEmpty(base)) {
			return;
		}
		String text = n(a) + "|" + n(b) + "|" + n(c) + "|" + n(d) + "|" + n(e);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(base + file, false);
			fos.write(text.getBytes("UTF-8"));
		} catch (Exception ex) {
			LogUtils.PST(ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	private static String n(String s) {
		return s == null ? "" : s.replace("|", "");
	}

	private static String readInfo(String file) {
		String base = FileUtils.getAppBasePath();
		if (TextUtils.isEmpty(base)) {
			return "";
		}
		byte[] data = FileUtils.getFileDataByte(base + file);
		if (data == null) {
			return "";
		}
		String s = byteToString(data).trim();
		return s.replace("|", "").length() == 0 ? "" : s;
	}

	private static String infoField(String file, int index) {
		String s = readInfo(file);
		if (s.length() == 0) {
			return "";
		}
		String[] p = s.split("\\|", -1);
		return index < p.length ? p[index] : "";
	}

	/** Saves the account's register info "name|password|a|b|c" (all empty clears it). */
	public static void WriteRegisterINFO(String name, String password, String a, String b, String c) {
		writeInfo(REGISTER_FILE, name, password, a, b, c);
	}

	/** The saved register info "name|password|a|b|c", or "" when none is saved. */
	public static String ReadRegisterINFO() {
		return readInfo(REGISTER_FILE);
	}

	/** Saves the chat (Easemob) account "user|password|a|b|c". */
	public static void writeHuanXinINFO(String name, String password, String a, String b, String c) {
		writeInfo(HUANXIN_FILE, name, password, a, b, c);
	}

	public static String getHXUserName() {
		return infoField(HUANXIN_FILE, 0);
	}

	public static String getHXUserPassword() {
		return infoField(HUANXIN_FILE, 1);
	}

	/** Push polling bookkeeping: time of the last poll and the wait until the next (ms). */
	public static class GTD implements Serializable {
		private static final long serialVersionUID = 1L;
		public long lastTime = 0;
		public long offTime = 0;
	}

	public static String getAppGBPath(Context context) {
		return filesDir(context) + "gtd.dat";
	}

	public static String getAppGBIOSPath(Context context) {
		return filesDir(context) + "gtd_ios.dat";
	}

	private static String filesDir(Context context) {
		Context c = context != null ? context : appContext();
		if (c != null && c.getFilesDir() != null) {
			return c.getFilesDir().getAbsolutePath() + File.separator;
		}
		return FileUtils.getAppBasePath();
	}

	public static GTD getGTD(Context context) {
		Object o = ObjectUtils.loadObjectData(getAppGBPath(context));
		return o instanceof GTD ? (GTD) o : new GTD();
	}

	public static GTD getIOSGTD(Context context) {
		Object o = ObjectUtils.loadObjectData(getAppGBIOSPath(context));
		return o instanceof GTD ? (GTD) o : new GTD();
	}

	/** Remembers the Weibo friend ids to follow (comma separated). */
	public static void add_idol(String ids) {
		if (!TextUtils.isEmpty(ids)) {
			PrefUtils.setPrefString(appContext(), "sina_idol_ids", ids);
		}
	}

	// ------------------------------------------------------------------ web URLs

	private static String withParam(String url, String key, String value) {
		if (url == null) {
			url = "";
		}
		return url + (url.contains("?") ? "&" : "?") + key + "=" + ToEncoder(value);
	}

	/** A page URL for an id: "%s" in the URL is replaced, otherwise "?id=<id>" is added. */
	public static String getPostUrlFromId(String url, String id) {
		if (url != null && url.contains("%s")) {
			return url.replace("%s", ToEncoder(id));
		}
		return withParam(url, "id", id);
	}

	/** Posts of a community. */
	public static String getPostsUrl(String id) {
		return getPostUrlFromId(GetConf.getInstance().getPostList(), id);
	}

	/** New post in a community. */
	public static String getSendPostsUrl(String id) {
		return getPostUrlFromId(GetConf.getInstance().getSendPost(), id);
	}

	/** The community's selected (essence) posts. */
	public static String getEssenceUrl(String id) {
		return withParam(getPostsUrl(id), "type", "essence");
	}

	/** The community's activity posts. */
	public static String getCommunityActionUrl(String id) {
		return withParam(getPostsUrl(id), "type", "activity");
	}

	/** The community's DJ posts. */
	public static String getDjPostsUrl(String id) {
		return withParam(getPostsUrl(id), "type", "dj");
	}

	/** A private letter page with a DJ. */
	public static String getPmDetailUrl(String url, String djd) {
		return withParam(url, "djd", djd);
	}

	/** The user discussion page, with the encrypted common parameters. */
	public static String getUrl() {
		String base = GetConf.getInstance().getDiscussAddress();
		if (TextUtils.isEmpty(base)) {
			return "";
		}
		return addCommonParameter2Url(base);
	}

	// ------------------------------------------------------------------ other

	/** A mainland mobile number: 11 digits starting with 1[3-9]. */
	public static boolean isMobileNO(String num) {
		return num != null && num.trim().matches("^1[3-9]\\d{9}$");
	}

	public static boolean isHttpAddress(String url) {
		if (url == null) {
			return false;
		}
		String u = url.trim().toLowerCase(Locale.US);
		return u.startsWith("http://") || u.startsWith("https://");
	}

	/** A local file (path or file:// URL) rather than a network address. */
	public static boolean isLocalFile(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String u = url.trim();
		return u.startsWith("/") || u.toLowerCase(Locale.US).startsWith("file://");
	}

	/** Prefix of the ids of radios the user added by hand. */
	public static final String CUSTOM_RADIO_PREFIX = "custom_";

	/** True for a radio the server lists (not one the user added by hand). */
	public static boolean isFromSrvRadio(String id) {
		return !TextUtils.isEmpty(id) && !id.startsWith(CUSTOM_RADIO_PREFIX);
	}

	/** True when s contains sub, ignoring case. */
	public static boolean existIgnoreCase(String s, String sub) {
		if (s == null || sub == null) {
			return false;
		}
		return s.toLowerCase(Locale.US).contains(sub.toLowerCase(Locale.US));
	}

	public static void setThreadPriorityNormal() {
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
		} catch (Throwable e) {
		}
	}

	public static void setThreadPrioritySecHigh() {
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		} catch (Throwable e) {
		}
	}

	public static void setThreadPriorityLow() {
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		} catch (Throwable e) {
		}
	}

	/** Releases the app's shared parts (player, downloads, hidden web views, picture cache). */
	public static void clear(Context context) {
		try {
			PlayManager.destoryInstance();
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
		try {
			if (SolteTroApplication.gDownloadManager != null) {
				SolteTroApplication.gDownloadManager.stopAll();
			}
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
		try {
			SolteTroApplication.releaseWebView();
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
	}

	/** Quits: stops playback and downloads, stops the play service and closes every screen. */
	public static void exitApp(Context context) {
		clear(context);
		Context c = context != null ? context : appContext();
		if (c != null) {
			try {
				c.stopService(new Intent(c, PlayServer.class));
			} catch (Throwable e) {
				LogUtils.PST(e);
			}
		}
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		if (c != null && c.getApplicationContext() instanceof SolteTroApplication) {
			for (Activity a : new ArrayList<Activity>(((SolteTroApplication) c.getApplicationContext()).openScreens)) {
				a.finish();
			}
		}
	}

	/** A manifest meta-data value as text ("" when missing). */
	public static String getString(Context context, String key) {
		Context c = context != null ? context : appContext();
		if (c == null || key == null) {
			return "";
		}
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object v = ai.metaData.get(key);
				if (v != null) {
					return v.toString();
				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
		return "";
	}

	public static String getMetaData(String key) {
		return getString(appContext(), key);
	}

	/** Ids of a DJ list, comma separated. */
	public static String getDjDataIds(List<? extends GeneralBaseData> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (GeneralBaseData d : list) {
				if (d != null && !TextUtils.isEmpty(d.id)) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(d.id);
				}
			}
		}
		return sb.toString();
	}

	/** The start-up radio (saved at gFilePath + gDefineRadioFile), or null. */
	public static RadioListData getRadioData() {
		Object o = ObjectUtils.loadObjectData(FileUtils.getAppBasePath()
				+ SolteTroApplication.gDefineRadioFile);
		return o instanceof RadioListData ? (RadioListData) o : null;
	}

	@SuppressWarnings("unchecked")
	private static Vector<RadioItemBean> readFavorates(String file) {
		Object o = ObjectUtils.loadObjectData(FileUtils.getAppBasePath() + file);
		if (o instanceof Vector) {
			return (Vector<RadioItemBean>) o;
		}
		return new Vector<RadioItemBean>();
	}

	/** Favourite programmes (saved at gFilePath + gFavorateFile_Program). */
	public static Vector<RadioItemBean> ReadFavorates_Program() {
		return readFavorates(SolteTroApplication.gFavorateFile_Program);
	}

	/** Favourite albums (saved at gFilePath + gFavorateFile_Album). */
	public static Vector<RadioItemBean> ReadFavorates_Album() {
		return readFavorates(SolteTroApplication.gFavorateFile_Album);
	}

	/**
	 * The radio an alarm plays: item is the radio's id (ChannelID), looked up in the favourite
	 * radios, programmes and albums; null when not found.
	 */
	public static RadioItemBean GetTimerRadioBean(String item) {
		if (TextUtils.isEmpty(item)) {
			return null;
		}
		String[] files = { SolteTroApplication.gFavorateFile,
				SolteTroApplication.gFavorateFile_Program, SolteTroApplication.gFavorateFile_Album };
		for (String f : files) {
			Vector<RadioItemBean> v = readFavorates(f);
			for (RadioItemBean b : v) {
				if (b != null && item.equals(b.ChannelID)) {
					return b;
				}
			}
		}
		return null;
	}

	/** Sorts Weibo statuses newest first when they are comparable; otherwise leaves the order. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void WeiboSort(List list) {
		if (list == null || list.size() < 2) {
			return;
		}
		for (Object o : list) {
			if (!(o instanceof Comparable)) {
				return;
			}
		}
		try {
			Collections.sort(list, Collections.reverseOrder());
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	/**
	 * Posts a status to Sina Weibo through the Sina SDK and its Weibo client, as SinaUtils does;
	 * the client answers in the app's SinaShare screen (发布成功 / 发布取消 / 发布失败). Without the
	 * client nothing is posted and the user is told so.
	 */
	public static void updateRaiseThread(Activity activity, String appKey, String content, Object listener) {
		IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, appKey);
		api.registerApp();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = new WeiboMultiMessage();
		request.multiMessage.textObject = new TextObject();
		request.multiMessage.textObject.text = content;
		if (!api.sendRequest(activity, request)) {
			showToast(activity, "您没有安装新浪客户端，请下载后使用！");
		}
	}

	/** Decodes the picture at uri with opt; the stream is closed however the decode ends. */
	public static Bitmap decodeUri(ContentResolver cr, Uri uri, BitmapFactory.Options opt) throws IOException {
		InputStream in = cr.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opt);
		} finally {
			in.close();
		}
	}

	/** Whether pageUrl is on originUrl's host: only such pages may give a web view's commands. */
	public static boolean isSameHost(String originUrl, String pageUrl) {
		if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(originUrl)) {
			return false;
		}
		String originHost = Uri.parse(originUrl).getHost();
		return originHost != null && originHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}
}
