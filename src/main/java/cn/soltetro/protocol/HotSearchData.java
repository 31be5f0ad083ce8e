/*
 * Collects the strings of a JSON object's "keywords" array into searchWords, appending them in
 * array order.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSearchData implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Starts empty and is never cleared, so calling parse twice appends the second keyword set
     * after the first.
     */
    public ArrayList<String>    searchWords = new ArrayList<String>();    


    public void parse(JSONObject jo)
    {
        if (jo != null)
        {
            JSONArray words = JsonUtils.getJSONArray(jo, "keywords");
            for(int i = 0; i < words.length(); i++)
            {
                String word = JsonUtils.getString(words, i);
                searchWords.add(word);
            }
        }
    }
}
