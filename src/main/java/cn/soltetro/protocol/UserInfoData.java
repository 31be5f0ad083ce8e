/*
 * Holds one user's profile, social-account and chat-room fields read from a JSON object. parse
 * copies each value from its JSON key through JsonUtils, takes only the first entry of the
 * friend_ids array, hands the first_qqzone object to qqData, and ends by writing a debug dump
 * through printMe. A null object leaves every field as it was but still triggers the dump.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoData implements Serializable{

	private static final long serialVersionUID = 1L;
	public String register_name = "";
	public String resister_password = "";
	
	public String nickname = "";
	public String email = "";
	public String photo = "";
	public String sex = "";
	public String mobilephone = "";
	public String sina_weibo_token = "";
	public String tencent_weibo_token = "";
	public String industry = "";
	public String occupation = "";
	public String birthday = "";
	public String interest = "";
	public int available_points = 0;
	public int total_points = 0;
	public String rank = "";
	public String sina_weibo_id = "";
	public String integrity = "";
	public String friend_ids = "";
	public String first_weibo_text = "";
	public String first_weibo_pic = "";
	public String qq_id = "";
	public String qq_token = "";
	public String first_login = "";
	public FirstQQData qqData = new FirstQQData();
	public String signature = "";

	public String  friends_count = "";
	public String  followers_count = "";
	public String voice_count = "";
	public String wechat_id = "";
	public String wechat_token = "";


	//聊天室相关帐号，密码，状态
	public String chatroom_username = "";
	public String chatroom_password = "";
	/**
	 * Starts at "1", and parse puts "1" back whenever the reply has no usable status.
	 */
	public String chatroom_status = "1";
public UserInfoData() {
		
	}


	/**
	 * Fields not found in jo take whatever JsonUtils.getString or getInt return for a missing key,
	 * so earlier values are overwritten rather than kept.
	 */
	public void parse(JSONObject jo) {
		if (jo != null) {
			register_name = JsonUtils.getString(jo, "register_name");
			resister_password = JsonUtils.getString(jo, "resister_password");
			nickname = JsonUtils.getString(jo, "nickname");
            chatroom_username = JsonUtils.getString(jo, "chatroom_username");
            chatroom_password = JsonUtils.getString(jo, "chatroom_password");

			// Read from the key status, not chatroom_status. TextUtils.isEmpty is true for null
			// and for "", so both cases become "1"; a reply with status "0" keeps "0".
			chatroom_status = JsonUtils.getString(jo, "status");
			if (TextUtils.isEmpty(chatroom_status)) {
				chatroom_status = "1";
			}



			email = JsonUtils.getString(jo, "email");
			photo = JsonUtils.getString(jo, "photo");
			sex = JsonUtils.getString(jo, "sex");
			mobilephone = JsonUtils.getString(jo, "mobilephone");
			sina_weibo_token = JsonUtils.getString(jo, "sina_weibo_token");
			tencent_weibo_token = JsonUtils.getString(jo, "tencent_weibo_token");
			industry = JsonUtils.getString(jo, "industry");
			occupation = JsonUtils.getString(jo, "occupation");
			birthday = JsonUtils.getString(jo, "birthday");
			interest = JsonUtils.getString(jo, "interest");
			// The two point counts are the only int fields parsed.
			available_points = JsonUtils.getInt(jo, "available_points");
			total_points = JsonUtils.getInt(jo, "total_points");
			rank = JsonUtils.getString(jo, "rank");
			sina_weibo_id = JsonUtils.getString(jo, "sina_weibo_id");
			integrity = JsonUtils.getString(jo, "integrity");

			qq_id = JsonUtils.getString(jo, "qq_id");
			qq_token = JsonUtils.getString(jo, "qq_token");
			first_login = JsonUtils.getString(jo, "first_login");
			first_weibo_text = JsonUtils.getString(jo, "first_weibo_text");
			first_weibo_pic = JsonUtils.getString(jo, "first_weibo_pic");

			signature = JsonUtils.getString(jo,"user_signature");

			 friends_count = JsonUtils.getString(jo, "friends_count");
			 followers_count = JsonUtils.getString(jo, "followers_count");
			voice_count = JsonUtils.getString(jo, "voice_count");
			wechat_id = JsonUtils.getString(jo, "wechat_id");
			wechat_token = JsonUtils.getString(jo, "wechat_token");
			// Only element 0 is kept, as a string. For an array like ["12","34"] the field becomes
			// "12". A missing or empty array leaves the field unchanged, starting at "", and a
			// JSONException is printed and also leaves it unchanged.
			JSONArray friends = JsonUtils.getJSONArray(jo, "friend_ids");
			if(friends != null && friends.length() > 0){
				try {
					friend_ids = friends.getString(0);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}

			JsonUtils.getString(jo, "first_qqzone");

			// qqData is created with the object, so it is not null here; what parse does with a
			// missing first_qqzone depends on FirstQQData.
			qqData.parse(JsonUtils.getJSONObject(jo, "first_qqzone"));

		}
		// Outside the null check, so the dump runs for a null jo too.
		printMe();
	}
	
	/**
	 * One debug line per listed field through LogUtils.DebugLog. The password and token fields
	 * appear only as ***. The chat-room fields and the social counts are not listed.
	 */
	private void printMe() {
		LogUtils.DebugLog("printMe " + this.getClass().getName());
		LogUtils.DebugLog("printMe register_name: " + register_name);
		LogUtils.DebugLog("printMe resister_password: ***");
		LogUtils.DebugLog("printMe nickname: " + nickname);
		LogUtils.DebugLog("printMe email: " + email);
		LogUtils.DebugLog("printMe photo: " + photo);
		LogUtils.DebugLog("printMe sex: " + sex);
		LogUtils.DebugLog("printMe mobilephone: " + mobilephone);
		LogUtils.DebugLog("printMe sina_weibo_token: ***");
		LogUtils.DebugLog("printMe tencent_weibo_token: ***");
		LogUtils.DebugLog("printMe industry: " + industry);
		LogUtils.DebugLog("printMe occupation: " + occupation);
		LogUtils.DebugLog("printMe birthday: " + birthday);
		LogUtils.DebugLog("printMe interest: " + interest);
		LogUtils.DebugLog("printMe available_points: " + available_points);
		LogUtils.DebugLog("printMe total_points: " + total_points);
		LogUtils.DebugLog("printMe rank: " + rank);
		LogUtils.DebugLog("printMe sina_weibo_id: " + sina_weibo_id);
		LogUtils.DebugLog("printMe integrity: " + integrity);
		LogUtils.DebugLog("printMe qq_id: " + qq_id);
		LogUtils.DebugLog("printMe qq_token: ***");
		LogUtils.DebugLog("printMe first_login: " + first_login);
	}
	
	
}
