/*
 * Fetches a DJ's chapter list one page at a time for the "getDJChaptersList" action and remembers
 * which page to ask for next. parserJson sorts reply entries by their "type": an entry typed
 * "more" becomes MoreData and its id becomes nextPage, and every other entry becomes ChaptersData.
 * Both kinds stay in the returned list in reply order. refresh sends djd and pno, and setData
 * swaps mData for the parsed list.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDJChaptersListPage extends BaseProtocolPage{
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 2630;
    public static final int MSG_WHAT_FAIL = 2631;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 2632;

    /**基类数据*/
    public ArrayList<GeneralBaseData> mData = null;
    
    /** 下一页页码 **/
    public String nextPage = "1";
    
    public GetDJChaptersListPage(String url, UpDjAlbumData data, Handler handler, BaseFragmentActivity fragment){
        super(url, data, handler, fragment);
        // The "= null" initializer runs after super() returns, so mData always starts here as an
        // empty list.
        if (mData == null) {
            mData = new ArrayList<GeneralBaseData>();
        }
    }

    @Override
    public boolean supportCacheFile() {
        return true;
    }

    @Override
    public int getMsgWhatOk() {
        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatError() {
        return MSG_WHAT_FAIL;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }

    @Override
    public String getActionName() {
        return "getDJChaptersList";
    }

    @Override
    public String getExtParam(Object data) {
        if(data != null)
            return data.toString();
        return "";
    }

    @Override
    public Object parserJson(byte[] data) {
        JSONArray jsonArray = getJsonArray(data);
        ArrayList<GeneralBaseData> listData = null;
        if(jsonArray == null)
            return listData;
        listData = new ArrayList<GeneralBaseData> ();
        for(int i = 0;i < jsonArray.length();i ++){
        	JSONObject jo = JsonUtils.getJsonArray(jsonArray, i);
        	// Any type other than "more", including a missing type, is parsed as a chapter.
        	String type = JsonUtils.getString(jo, "type");
        	if(TextUtils.equals(type, "more")){
        		MoreData moreData = new MoreData();
            	moreData.parse(jo);
            	// nextPage starts at "1" and changes only when a "more" entry arrives; a reply
            	// without one leaves the earlier value, and with several the last one wins. The
            	// MoreData stays in the list, so code that wants only chapters must skip it.
            	nextPage = moreData.id;
            	listData.add(moreData);
        	}else{
        		ChaptersData cData = new ChaptersData();
        		cData.parse(jo);
        		listData.add(cData);
        	}
        }
        return listData;
    }

    @SuppressWarnings("unchecked")
    @Override
    void setData(Object data) {
        mData = (ArrayList<GeneralBaseData>)data;
    }

	public void refresh(String djd, String pno) {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "djd", djd);
		CommUtils.addParam(sb, "pno", pno);
		// The StringBuffer itself is passed here, not sb.toString() as in the other refresh
		// methods of this package.
		super.refresh(sb);
	}
}
