/*
 * Wraps a link whose fields all come from the base parse and compares links by url and id.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class HideLinkData extends GeneralBaseData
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

        if (o instanceof HideLinkData)
        {
            HideLinkData d = (HideLinkData) o;

            // Name is ignored here even though getKey includes it, so two links with id 7 and url
            // u but names a and b are equal yet have the keys 7_u_a and 7_u_b.
            if (url.equals(d.url) && id.equals(d.id))
            {
                ret = true;
            } else
            {
                ret = false;
            }

        }

        LogUtils.DebugLog(getClass().getName() + ".equals() " + ret);
        return ret;
    }

    @Override
    public String getKey()
    {
        return (id + "_" + url + "_" + name);
    }

}
