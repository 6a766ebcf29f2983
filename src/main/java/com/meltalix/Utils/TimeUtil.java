/*
 * Converts between timestamps and text in year-month-day hour:minute:second form, using one static
 * SimpleDateFormat shared by every method.
 */
package com.meltalix.Utils;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

	
	/**
	 * Parses and then reformats the text so that Timestamp.valueOf gets the exact pattern. Text
	 * that can't be parsed returns null.
	 */
	public static Timestamp String2TimeStamp(String timestamp){
		Date date;
		Timestamp ts = null;
		try {
			date = df.parse(timestamp);
			String time = df.format(date);		
			ts = Timestamp.valueOf(time);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		return ts;
	}
	
	public static String Timestamp2String(Timestamp timestamp){
		return df.format(timestamp);
	}
	
	public static String getSysTime(){
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		return df.format(curDate);
	}
	
}
