/*
 * Formats dates with a new SimpleDateFormat on each call, using the default locale and time zone,
 * and inserts separators into compact digit strings.
 */
package com.pelvobex.tools.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	public static String getCurrentTime(){
		Calendar	c = Calendar.getInstance();
    	SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");	    		
    	return ft.format(c.getTime());
	}
	
	/**
	 * 按指定格式输出日期字符串	 
	 * @param date 要输出的日期
	 * @param pattern 要输出的格式
	 * @return 返回格式化后的日期字符串
	 */
	public static final String formatDate(Date date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}
	
	/**
	 * 将20131212121212形式字符串转换为2013-12-12 12:12:12
	 * @param timeInfo
	 * @return
	 */
	public static String converDateString(String timeInfo){

		if (StringUtil.isEmptyOrNull(timeInfo)){
			return "时间格式错误";
		}
		
		// Each index allows for separators already inserted. For example, "20131212121212" becomes
		// "2013-1212121212", then "2013-12-12121212", and so on up to "2013-12-12 12:12:12", while
		// "201312" only becomes "2013-12".
		StringBuffer buffer = new StringBuffer(timeInfo.trim());		
		if(timeInfo.length() > 3){
			buffer.insert(4, '-');
		}
		if(timeInfo.length() > 6){
			buffer.insert(7, '-');
		}
		if(timeInfo.length() > 8){
			buffer.insert(10, ' ');
		}
		if(timeInfo.length() > 10){
			buffer.insert(13, ':');
		}
		if(timeInfo.length() > 12){
			buffer.insert(16, ':');
		}
		
		return buffer.toString();
	}
}
