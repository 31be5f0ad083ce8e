/*
 * Holds a guest's phone, name and sex, read as strings from a JSON object after the base class
 * parses its own fields; a null object leaves the empty-string defaults untouched.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

public class GuestData extends GeneralBaseData
{

	private static final long serialVersionUID = 1L;


    public String phone = "";
 	public String sex = "";


    
    @Override
	public void parse(JSONObject jo)
	{

		if (jo != null)
		{
			super.parse(jo);

			 phone = JsonUtils.getString(jo, "phone");
			 name = JsonUtils.getString(jo, "name");
			 sex = JsonUtils.getString(jo, "sex");
		}
	}

	@Override
	public String getKey()
	{
		return null;
	}
}
