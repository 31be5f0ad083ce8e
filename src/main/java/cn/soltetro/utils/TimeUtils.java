/*
 * Static helpers that format dates with SimpleDateFormat. dataFormatTrans parses a string with one
 * pattern and formats the result with another, for example from yyyyMMdd to yyyy-MM-dd.
 * convertMillsToDate formats an epoch-millisecond value with a pattern.
 */
package cn.soltetro.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	
	
	/**
	 * 转换2个日期字符串格式
	 * @param originFormat 原日期格式
	 * @param newFormat 新日期格式
	 */
	public static String dataFormatTrans(String originDate,String originFormat, String newFormat){
		// On any parse or format failure, the stack trace is printed and the empty string is
		// returned.
		String newDate = "";
		try {
			Date date = converToDate(originDate, originFormat);
			newDate = converToString(date,newFormat);
		}catch (Exception e) {
			e.printStackTrace();
		}
        
		return newDate;
	}
	
	/**
	 * 把Date类型的日期转换成指定格式的日期字符串
	 */
	public static String converToString(Date date, String format){
		// A new formatter is built on each call, using the default locale and time zone.
		DateFormat df = new SimpleDateFormat(format);
        return df.format(date);
	}
	
	/**
	 * 把String类型的日期转换成Date类型
	 */
	public static Date converToDate(String strDate, String format) throws Exception{
        DateFormat df = new SimpleDateFormat(format);
        
        return df.parse(strDate);
	}
	
	/**
	 * 转换毫秒到指定日期格式
	 */
	public static String convertMillsToDate(long mill, String pattern){  
		Date date = new Date(mill);  
		// An invalid pattern gives the empty string instead of throwing.
		String strs = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);  
			strs = sdf.format(date);  
		} catch (Exception e) {
			e.printStackTrace();
		}
       
        return strs;  
    }  
}
