/*
 * Represents a link whose fields are filled entirely by the base parse, which is skipped when the
 * JSON object is null.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class InLinkData extends GeneralBaseData
{
    private static final long serialVersionUID = 1L;

    @Override
    public void parse(JSONObject jo)
    {
        if (jo != null)
        {
            super.parse(jo);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        boolean ret = false;
        
        if(o instanceof InLinkData)
        {
            InLinkData d = (InLinkData) o;
            
            // Equality uses url and id only, while getKey also appends name: id 3, url x and name
            // n give the key 3_x_n, and an object named m with the same id and url still counts as
            // equal.
            if(url.equals(d.url) && id.equals(d.id))
            {
                ret = true;
            } else
            {
                ret = false;
            }
            
        }

        // Every comparison, true or false, is written to the debug log.
        LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
        return ret;
    }

    @Override
    public String getKey()
    {
        return (id + "_" + url + "_" + name);
    }

}
