/*
 * Posts a Sina Weibo status about whatever PlayManager is currently playing. sendWeiboMessage
 * starts a background thread that fills four static fields from the current play data according to
 * the play type, then builds form parameters from them and the user's Sina token and uid. It posts
 * those parameters to the upload endpoint over a fresh HttpClient and reads the response, turning
 * JSON error bodies and I/O failures into WeiboException. The static fields are shared between the
 * init methods and getParams, so filling and reading them happen together under a class-wide lock.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;

import com.weibo.android.ui.LoginSina;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;
import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博分享工具类
 */
public class ShareWeiBoUtils {


	/**
	 * Endpoint that sendWeiboMessage posts to; it is built from the Weibo server base once, when
	 * the class loads.
	 */
	public static String  url = Weibo.SERVER + "statuses/upload_url_text.json"; // 上传图片

    /**
     * The four fields below are written only by the init methods and read by getParams; each init
     * branch sets all four, except the default play type, which leaves the previous values in
     * place.
     */
    private static String logo;
    private static String intro;
    private static String name;
    private static String shareUrl;

	/**
	 * Picks the data source by PlayManager's play type: 1 and 2 read the current play data, 5
	 * reads the play-list radio, and 3 and 4 clear everything. Any other value changes nothing, so
	 * a later getParams sees whatever the last share left behind.
	 */
	private static void initImageView() {

		PlayManager pm = PlayManager.getInstance();
		int play_type = pm.getPlayType();
		switch (play_type) {
		case 1:
			initRadioData(); // 直播
			break;
		case 5:
			initProgramData(); // 录播
			break;
		case 2:
			initAlbumData(); // 专辑
			break;
		case 4: // 录播列表
			initRecordData();
			break;
		case 3: // 点播列表
			initAodListData();
			break;
		default:
			
			break;
		}
	}

	private static void initProgramData() {

		PlayManager pManager = PlayManager.getInstance();
		// For play type 5 the play list is cast to RadioDetailsPageData; name, logo and intro come
		// from its radio, while shareUrl still comes from the current play item. The intro is not
		// shortened here, unlike the radio and album branches.
		RadioDetailsPageData rpd = (RadioDetailsPageData)pManager
				.getPlayListData();
	    if (rpd.radio != null) {
	        name = ((RadioData) rpd.radio).name;
	        logo = ((RadioData) rpd.radio).logo;
	        intro = ((RadioData) rpd.radio).intro;
	    }
	    else {
	        name = "";
	        logo = "";
	        intro = "";
	    }
		shareUrl = pManager.getCurPlayData().share_play_url;
	}

	/**
	 * Clearing name makes getParams return null, so for this play type sendWeiboMessage posts
	 * nothing.
	 */
	private static void initRecordData() {
        name = "";
        intro = "";
        logo = "";
        shareUrl = "";
	}
	
	/**
	 * Same as initRecordData: the empty name stops the share before any request is made.
	 */
	private static void initAodListData() {
        name = "";
        intro = "";
        logo = "";
        shareUrl = "";
	}

	private static void initAlbumData() {
	    PlayManager pManager = PlayManager.getInstance();
	    // For albums the current play item itself is cast to ChaptersData, and all four values,
	    // including shareUrl, come from its album.
	    ChaptersData cd = (ChaptersData)pManager.getCurPlayData();
	    if (cd.album != null) {
	        name = ((AlbumData) cd.album).name;
	        logo = ((AlbumData) cd.album).logo;
	        // The fallback to introduction applies only when intro is exactly "". A null intro
	        // goes to getLenghtString and becomes an empty string there.
	        intro = getLenghtString("".equals(((AlbumData) cd.album).intro) ? cd.album.introduction : ((AlbumData) cd.album).intro);
	        shareUrl = cd.album.share_play_url;
	    }
	    else {
            name = "";
            intro = "";
            shareUrl = "";
            logo = "";
	    }
	}

	private static void initRadioData() {

		PlayManager pManager = PlayManager.getInstance();
		// For live radio every value comes from the current play item; only intro is passed
		// through getLenghtString.
		name = ((GeneralBaseData) pManager.getCurPlayData()).name;
		logo = ((GeneralBaseData) pManager.getCurPlayData()).logo;
		intro = getLenghtString(((GeneralBaseData) pManager.getCurPlayData()).intro);
		shareUrl = pManager.getCurPlayData().share_play_url;
	}

	/**
	 * Texts over 61 characters are cut to 57 characters plus "...", 60 in all; a 100-character
	 * intro becomes 57 characters and "...". A null argument gives an empty string.
	 */
	protected static String getLenghtString(String subTitle) {
		int max_subTitle_length = 61;
		if (subTitle == null) {
			return "";
		}
		// The cut applies only above 61 characters, so a 61-character text stays whole while a
		// 62-character one is cut to substring(0, 57) plus "...".
		if (subTitle.length() > max_subTitle_length) {
			subTitle = subTitle.substring(0, max_subTitle_length
					- "...".length() - 1)
					+ "...";
		}
		return subTitle;
	}

	/**
	 * 分享接口
	 */
	public static void sendWeiboMessage(final Context context) {
	    // The network call runs off the caller's thread and nothing is returned, so the caller
	    // gets no result; a WeiboException is only printed.
	    new Thread() {
	        @Override
	        public void run() {
	            super.run();
	            try {
	                // Must run before getParams, which reads the static fields filled here. These
	                // fields are shared, so both calls run under one class-wide lock.
	                WeiboParameters params1;
	                synchronized (ShareWeiBoUtils.class) {
	                    initImageView();
	                    params1 = getParams();
	                }
	                if (params1 != null) {
	                    openUrl(context, url, params1);
	                }
	            } catch (WeiboException e) {
	                e.printStackTrace();
	            }
	        }
	    }.start();
	}

    /**
     * Returns null unless the token, uid and name are all non-empty; otherwise returns source,
     * access_token, status and visible, plus url only when logo is set.
     */
    private static WeiboParameters getParams() {
        WeiboParameters parameters = null;
        String token = UserManager.getInstance().getSinaToken();
        String uId = UserManager.getInstance().getSinaUid();
        // The token itself is never logged, only a mask showing whether it is present.
        Log.d("", "share:token:" + (TextUtils.isEmpty(token) ? "" : "***"));
        Log.d("", "share:uId:" + uId);
        Log.d("", "share:name:" + name);

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uId)
                && !TextUtils.isEmpty(name)) {
            parameters = new WeiboParameters();
            parameters.add("source", LoginSina.CONSUMER_KEY);
            parameters.add("access_token", token);
            Date currentDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.format(currentDate);

            Log.d("", "share:name:" + name);
            Log.d("", "share:intro:" + intro);
            Log.d("", "share:shareUrl:" + shareUrl);
            Log.d("", "share:logo:" + logo);
            
			// With name "A", intro "B" and shareUrl "u" the status reads
			// "我正在用#央广云电台#手机客户端收听#A#B（分享自@央广云电台）u"; null intro or shareUrl would appear as the
			// text "null".
			parameters
			.add("status",
					"我正在用#央广云电台#手机客户端收听#" + name +"#" + intro
							+ "（分享自@央广云电台）" + shareUrl);

            parameters.add("visible", "0");

            if (!TextUtils.isEmpty(logo))
                parameters.add("url", logo);
        }
        return parameters;
    }

    /**
     * Each call builds its own client and shuts its connection manager down in the finally block,
     * so a client is never reused across calls.
     */
    public static String openUrl(Context context, String url, WeiboParameters params) throws WeiboException {
        String rlt = "";
        HttpClient client = getNewHttpClient(context);
        try 
        {
            HttpUriRequest request = null;
            ByteArrayOutputStream bos = null;
            LogUtils.DebugLog("weibo POST :" + url);
            HttpPost post = new HttpPost(url);
            request = post;
            
            
            
            bos = new ByteArrayOutputStream();
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            // The token is appended after the encoded pairs whether or not params already holds an
            // access_token; if encoding yields an empty string, the body is the token alone.
            String postParam = encodeParameters(params);
            if (postParam.length() > 0) {
                postParam += "&access_token=" + UserManager.getInstance().getSinaToken();
            }
            else {
                postParam = "access_token=" + UserManager.getInstance().getSinaToken();
            }
            // The body is sent as raw UTF-8 bytes under the form-urlencoded content type set
            // above.
            byte[] data = postParam.getBytes("utf-8");
            bos.write(data);
            data = bos.toByteArray();
            bos.close();
            ByteArrayEntity formEntity = new ByteArrayEntity(data);
            post.setEntity(formEntity);
            HttpResponse response = client.execute(request);
            /*
             * Status line : HTTP/1.1 200 OK or HTTP/1.1 403 Forbidden
             */
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            Log.d("", "share:statusCode:" + statusCode);
            if (statusCode != 200) {
                // On a non-200 status the body is read once and parsed as JSON; getString throws
                // if "error" is missing, which leaves err null. If "error" exists but "error_code"
                // does not, err is kept and the exception carries code 0.
                String result = read(response);
            
                LogUtils.DebugLog("weibo openUrl response: " + result);
                
                Log.d("", "share:result:" + result);
                
                String err = null;
                int errCode = 0;
                try {
                    JSONObject json = new JSONObject(result);
                    err = json.getString("error");
                    errCode = json.getInt("error_code");
                    Log.d("", "share:err:" + err);
                    Log.d("", "share:errCode:" + errCode);
                } catch (JSONException e) {
                    LogUtils.PST(e);
                }
                // A non-200 response throws only when its JSON body has a non-empty "error" field.
                // Otherwise the body already read is returned as for a 200.
                if (!TextUtils.isEmpty(err)) {
                    throw new WeiboException(err, errCode);
                }
                return result;
            }
            // For status 200 the body is returned unparsed.
            rlt = read(response);
            
        }catch(IOException e){
            throw new WeiboException(e);
        }catch(IllegalFormatException e){
            throw new WeiboException(e);
        }finally{
            client.getConnectionManager().shutdown();
        }
        return rlt;
    }

    public static String read(HttpResponse response) throws WeiboException
    {
        String result = "";
        HttpEntity entity = response.getEntity();
        InputStream inputStream = null;
        try {
            inputStream = entity.getContent();
            ByteArrayOutputStream content = new ByteArrayOutputStream();

            // A Content-Encoding header containing "gzip" in any letter case wraps the stream in a
            // GZIPInputStream before reading.
            Header header = response.getFirstHeader("Content-Encoding");
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
                inputStream = new GZIPInputStream(inputStream);
            }

            // Read response into a buffered stream
            int readBytes = 0;
            byte[] sBuffer = new byte[512];
            // The whole body is buffered in memory 512 bytes at a time, then decoded with the
            // platform's default charset.
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }
            // Return result from buffered stream
            result = new String(content.toByteArray());
            return result;
        }
        catch (IllegalStateException e) {
            throw new WeiboException(e);
        }
        catch(IOException e){
            throw new WeiboException(e);
        }
        finally {
            // Closing the outer stream also closes the wrapped entity stream when gzip was used; a
            // failure to close is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Joins pairs as key=value with "&", both URL-encoded as UTF-8, in the order they were added.
     * A null or empty bundle yields "", and so does any single empty value, which discards every
     * pair, not just that one.
     */
    public static String encodeParameters(WeiboParameters httpParams) {
        String result = "";
        if (null == httpParams || Utility.isBundleEmpty(httpParams)) {
            return result;
        }
        StringBuilder buf = new StringBuilder();
        int j = 0;

        for (int loc = 0; loc < httpParams.size(); loc++) {
            String key = httpParams.getKey(loc);
            // j counts the pairs already written, so "&" goes before every pair except the first.
            if (j != 0) {
                buf.append("&");
            }
            try {
                String p = httpParams.getValue(key);
                if (TextUtils.isEmpty(p)) {
                    return "";
                }
                buf.append(URLEncoder.encode(key, "utf-8")).append("=").append(URLEncoder.encode(p, "utf-8"));
            } catch (UnsupportedEncodingException neverHappen) {
            }
            j++;
        }
        result = buf.toString();
        return result;
    }

    /**
     * Builds an HTTP/1.1 client with plain port 80 and SSL port 443 over a thread-safe connection
     * manager; any exception while building falls back to a default client.
     */
    public static HttpClient getNewHttpClient(Context context) {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();

            int timeout_connect = 10000;
            int timeout_socket = 10000;
            HttpConnectionParams.setConnectionTimeout(params, timeout_connect);
            HttpConnectionParams.setSoTimeout(params, timeout_socket);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            // These calls change the same params object that is then handed to DefaultHttpClient,
            // so the client built from it carries a 50000 ms connect timeout and a 300000 ms
            // socket timeout rather than the 10000 ms values set above.
            HttpConnectionParams.setConnectionTimeout(params, 50000);
            HttpConnectionParams.setSoTimeout(params, 300000);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }
}
