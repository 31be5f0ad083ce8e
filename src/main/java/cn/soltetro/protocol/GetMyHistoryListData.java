/*
 * Holds one history record, copying remark, integral, update_time, cycle and record_type from a
 * JSON object as strings after the base class has parsed its own fields; getKey gives no key.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

public class GetMyHistoryListData extends GeneralBaseData
{

    private static final long serialVersionUID = 1L;


    public String remark;
    public String integral;
    public String update_time;

    public String record_type;
    public String cycle;


    @Override
    public void parse(JSONObject jo)
    {
        // Runs before the null check, so the base parse also receives a null object.
        super.parse(jo);
        if (jo != null)
        {
            remark = JsonUtils.getString(jo, "remark");


            integral = JsonUtils.getString(jo, "integral");


            update_time = JsonUtils.getString(jo, "update_time");

            cycle = JsonUtils.getString(jo, "cycle");

            record_type = JsonUtils.getString(jo, "record_type");


        }
    }


    @Override
    public String getKey()
    {
        return null;
    }

}
