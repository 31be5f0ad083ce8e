/*
 * Fetches a paged reward ranking for DJs under the "RewardDJ" action. getRefreshData builds the
 * query from the DJ ids, tid, page number and optional rtp and rid, with a fixed page size of 20,
 * and refresh sends it. parserJson binds each array element to a RewardBean with fastjson and
 * numbers the kept entries by their position in the response. Results are not cached to file.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.privilin.cloudfm.bean.RewardBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardDJTopNPage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 37399;
	public static final int MSG_WHAT_FAIL = 37499;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 37599;

	public ArrayList<RewardBean> mData;
	
	public RewardDJTopNPage(Handler handler) {
		super(null, null, handler, null);
		if (null == mData) {
			mData = new ArrayList<RewardBean>();
		}
	}

	@Override
	public boolean supportCacheFile() {
		return false;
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
	public String getActionName() {
		return "RewardDJ";
	}

	@Override
	public String getExtParam(Object paramData) {
		return paramData.toString();
	}

	@Override
	public Object parserJson(byte[] jsonData) {
        JSONArray jsonList = getJsonArray(jsonData);
        ArrayList<RewardBean> res = null;
        if (jsonList == null) {
        } else {
        	res = new ArrayList<RewardBean>();
            for (int i = 0; i < jsonList.length(); i++) {
                JSONObject jo = JsonUtils.getJsonArray(jsonList, i);
                // Each element is turned back into text and bound by fastjson onto a RewardBean.
                RewardBean data = com.alibaba.fastjson.JSONObject.parseObject(jo.toString(), RewardBean.class);
                // Entries whose pam is blank after trimming are dropped, but rank still uses the
                // original index: if the second of three is dropped, the ranks are 1 and 3. Ranks
                // start at 1 again for each response.
                if(!TextUtils.isEmpty(data.getPam().trim())){
                	data.setRank(i+1);
                    res.add(data);
                }
            }
        }
        return res;
	}
	
	@Override
	void setData(Object o) {
        mData = (ArrayList<RewardBean>) o;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}
    
    public void refresh(String djs,String tid,String pno,String rtp,String rid) {
        
        super.refresh(getRefreshData(djs,tid,pno,rtp,rid));
    }
    
    /**
     * rtp and rid are added only when non-empty, while djd, tid and pno go to addParam unchecked.
     * The parameter order is djd, pid, tid, rtp, pno, pse, rid.
     */
    public String getRefreshData(String djs,String tid,String pno,String rtp,String rid){
  		StringBuffer req = new StringBuffer();
        CommUtils.addParam(req, "djd", djs);
        CommUtils.addParam(req, "pid", "yangguang");
        CommUtils.addParam(req, "tid", tid);
        if(!TextUtils.isEmpty(rtp)){
        	CommUtils.addParam(req, "rtp", rtp);
        }
        CommUtils.addParam(req, "pno", pno);
        CommUtils.addParam(req, "pse", "20");
        if(!TextUtils.isEmpty(rid)){
        	CommUtils.addParam(req, "rid", rid);
        }
        return req.toString();
    }
}
