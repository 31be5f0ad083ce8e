package cn.privilin.cloudfm.liveroom.filter;

import android.text.TextUtils;

import cn.soltetro.protocol.LiveRoomFilterData;
import cn.soltetro.utils.NewLogUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FilterUtils {

	/**
	 * 判断发送内容,是否含有敏感词  true = 有敏感词, false = 没有敏感词
	 * @param sendStr	发送内容
	 * @param ruleStr	匹配的规则
	 * @return boolean
	 */
	private static boolean isHaveFilterWord(String sendStr, String ruleStr) {
		boolean isHave = false;
		if(TextUtils.isEmpty(sendStr) || TextUtils.isEmpty(ruleStr)){
			return isHave;
		}
		
		String patternStr=ruleStr;
		if (TextUtils.isEmpty(patternStr)) patternStr = "";
		
		// The rule is a regular expression that must match the whole text, not just part of it. An
		// invalid rule is treated as not matching.
		Pattern pattern;
		try {
			pattern = Pattern.compile(patternStr);
		} catch (PatternSyntaxException e) {
			return isHave;
		}
		Matcher matcher = pattern.matcher(sendStr);
		isHave = matcher.matches();
		
		return isHave;
	}
	
	/**
	 * 过滤聊天内容
	 * @param sendStr  聊天发送内容
	 * @param mData    敏感词规则列表
	 * @return LiveRoomFilterData   不为null时已经是敏感词
	 */
	public static LiveRoomFilterData getFilterData(String sendStr, ArrayList<LiveRoomFilterData> mData) {
		LiveRoomFilterData filterData = null;
		
		if(TextUtils.isEmpty(sendStr) || mData == null){
			return filterData;
		}
		
		// Rules are tried in list order and the first match wins. Rules with empty text are
		// skipped. The result is a new object that carries only the rule's text and name.
		for(LiveRoomFilterData item : mData){
			if(TextUtils.isEmpty(item.getText())){
				continue;
			}
			boolean isHave = isHaveFilterWord(sendStr, item.getText());
			if(isHave){
				NewLogUtils.d("KSZ3", "", "敏感词："+item.getName());
				filterData = new LiveRoomFilterData();
				filterData.setText(item.getText());
				filterData.setName(item.getName());
				break;
			}
		}
		
		return filterData;
	}

}
