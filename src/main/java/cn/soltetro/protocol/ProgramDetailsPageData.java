/*
 * Builds one program's detail data from a single JSON object. The object is parsed as a
 * ProgramData, then its radio, dj and aod parts are read into this class's fields. Finally the
 * on-demand list mData receives the program name, the joined DJ names and this dj list.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailsPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public ProgramData program = new ProgramData();
	public RadioData radio = new RadioData();
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	public AodListData mData = new AodListData();
	public String djName = "";
	
	public void parse(JSONObject jo) {
		if(null != jo){
			
			program.parse(jo);
			
			{
				radio.parse(JsonUtils.getJSONObject( jo,"radio"));
			}
			
			try {
				JSONArray jsonArray = JsonUtils.getJSONArray(jo, "dj");
				if(jsonArray != null && jsonArray.length() > 0){
					for(int i = 0; i < jsonArray.length(); i++ ){
						DjData item = new DjData();
						dj.add(item);
						item.parse((JSONObject)jsonArray.get(i));
						
						// Each name gets a leading space, so A and B give " A B".
						djName += " " + item.name;
					}
				}
				
				jsonArray = JsonUtils.getJSONArray(jo, "aod");
				if(jsonArray != null && jsonArray.length() > 0){
					for(int i = 0; i < jsonArray.length(); i++ ){
						AodData item = new AodData();
						mData.mList.add(item);
						item.parse((JSONObject)jsonArray.get(i));
					}
				}
				
				// These copies sit inside the try, so an earlier JSONException skips them.
				// mData.dj points to the same list object as dj.
				mData.programName = program.name;
				mData.djName = djName;
				mData.dj = dj;
			} catch (JSONException e) {
				LogUtils.PST(e);
			}
		}
		
		printMe();
	}
	
	private void printMe(){
		LogUtils.DebugLog("printMe " + getClass().getName());
	}
}
