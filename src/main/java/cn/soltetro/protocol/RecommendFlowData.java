/*
 * Builds a flat recommendation list from a JSON array. The whole array is parsed once into a
 * RecomAdData, and then each of its contents is wrapped in its own TypeAd3 item with a spacer
 * before it.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class RecommendFlowData implements Serializable{
	
	private static final long serialVersionUID = 1L;	
	public ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
	 
	 public void parse(JSONArray jsonCodeList)
	 {		
		   if(jsonCodeList != null)
		   {
			 RecomAdData rad = new RecomAdData();
			 rad.parse(jsonCodeList);
			 RecomSpaceData rsd = new RecomSpaceData();
			 // 每条内容前插入分隔符,并单独包成一个TypeAd3
			 for(int j = 0; j < rad.contentList.size(); j++)
			 {
				 // The same RecomSpaceData instance goes before every item, so n contents yield 2n
				 // entries in the pattern spacer, ad, spacer, ad.
				 dataList.add(rsd);
				 RecomAdData r = new RecomAdData();
				 dataList.add(r);
				 // Assumes that contentList holds Content objects.
				 Content content = (Content) rad.contentList.get(j);
				 r.contentList.add(content);
				 r.type = RecomBaseData.TypeAd3;
			 }
		   }			   
	 }
}
