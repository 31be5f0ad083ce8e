/*
 * Fetches one station's program schedule under the action getRadioProgramSchedule, with the cache
 * file enabled. The cache key and the extra request text both come from the
 * UpRadioProgramSchedulePageData passed in. parserJson turns each element of the response array
 * into a RadioDetailsPageData, parsing it against the request's date, and setData replaces mData
 * with that list. The getters read only the first entry and fall back to new empty objects when
 * the list is empty.
 */
package cn.soltetro.protocol;

import android.os.Handler;

import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioProgramSchedulePage extends BaseProtocolPage {
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK                 = 340;
    public static final int MSG_WHAT_FAIL               = 341;
    public static final int MSG_WHAT_DATA_NOT_CHANGE    = 342;
    
    public int getMsgWhatOk() {return MSG_WHAT_OK;}
    public int getMsgWhatError() {return MSG_WHAT_FAIL;}
    public int getMsgWhatDataNotChange() {return MSG_WHAT_DATA_NOT_CHANGE;}
    public String getActionName(){
        return "getRadioProgramSchedule";
    }
    
    public boolean supportCacheFile(){return true;}
    /**
     * A null param gives an empty key. Any other param must be an UpRadioProgramSchedulePageData,
     * or the cast throws.
     */
    public String getSavePathKey(Object param){
        String saveKey = "";
        if(null != param){
            return ((UpRadioProgramSchedulePageData)param).getSavePathKey();
        }
        return saveKey;
    }
    
    /**
     * Follows the same null rule as the cache key: with no param the extra request text is empty.
     */
    public String getExtParam(Object param){
        String param_ext = "";
        if(null != param)
        {
            return ((UpRadioProgramSchedulePageData)param).getUploadString();
        }
        return param_ext;
    }
    
    /**
     * Returns null when the payload yields no JSON array, and an empty list for an empty array.
     * The date comes from mParam, held by the base page. When mParam is absent or of another type,
     * every entry is parsed with an empty date instead.
     */
    public Object parserJson(byte[] jsonData){
      
        UpRadioProgramSchedulePageData param = null;
        ArrayList<RadioDetailsPageData> data = null;
        JSONArray jsonArray = getJsonArray(jsonData);
        if(null == jsonArray){
            data = null;
        }
        else{
            data = new ArrayList<RadioDetailsPageData>();
            if(null != mParam && mParam instanceof UpRadioProgramSchedulePageData){
                param = (UpRadioProgramSchedulePageData)mParam;
            }
            for(int i = 0 ; i < jsonArray.length() ; i++){
                RadioDetailsPageData pageData = new RadioDetailsPageData();
                JSONObject jsonCode = JsonUtils.getJsonArray(jsonArray, i);
                if(null != param)
                {
                    pageData.parse(jsonCode,param.date);
                }
                else
                {
                    pageData.parse(jsonCode,"");
                }
                
                data.add(pageData);
            }
        }
        return data;
    }
    
    /**
     * Starts as an empty list when the base constructor has left it null, so the getters below can
     * call size() on it.
     */
    public ArrayList<RadioDetailsPageData> mData;
    /**
     * Consults only the first RadioDetailsPageData. With an empty list it returns a new
     * ProgramData rather than null, and the two getters below follow the same rule.
     */
    public ProgramData getCurProgram()
    {
        return mData.size()>0?mData.get(0).getCurProgram():new ProgramData();
    }
    public ArrayList<ProgramData> getProgramList()
    {
        return mData.size()>0?mData.get(0).program:new ArrayList<ProgramData>();
    }
    public RadioData getRadioData()
    {
        return mData.size()>0?mData.get(0).radio:new RadioData();
    }
    /**
     * Both constructors pass null as the base page's first argument and hand the request data up;
     * the second also forwards the supportUpload flag.
     */
    public RadioProgramSchedulePage(UpRadioProgramSchedulePageData up, Handler handler, BaseFragmentActivity activity){
        super(null, up, handler, activity);
        
        if(mData == null){
            mData = new ArrayList<RadioDetailsPageData>();
        }
    }
    public RadioProgramSchedulePage(UpRadioProgramSchedulePageData up, Handler handler, BaseFragmentActivity activity,boolean supportUpload){
        super(null, up, handler, activity,supportUpload);
        if(mData == null){
            mData = new ArrayList<RadioDetailsPageData>();
        }
    }
    void setData(Object data) {
        mData = (ArrayList<RadioDetailsPageData>)data;
    }
}
