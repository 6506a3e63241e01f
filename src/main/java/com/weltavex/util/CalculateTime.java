/*
 * Turns a timestamp string into a relative-age label by comparing it with the current time in
 * whole seconds.
 */
package com.weltavex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalculateTime {

    public long fromDateStringToLong(String inVal) { // 此方法计算时间毫秒

        Date date = null; // 定义时间类型
        // The pattern is only precise to minutes, and any parse failure is rethrown as
        // IllegalArgumentException.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");

        try {
         date = inputFormat.parse(inVal); // 将字符型转换成日期型
        } catch (Exception e) {
         throw new IllegalArgumentException(e);
        }
        return date.getTime(); // 返回毫秒数

        }
	public static String calculate (String  endTimeString){
		long mint=0;
		CalculateTime df=new CalculateTime();
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
        String startTimeString=dateFormat.format(new Date());
        long startT = df.fromDateStringToLong(startTimeString); // 日期转换为长整型
        long endT = df.fromDateStringToLong(endTimeString); // 日期转换为长整型
       
        // Elapsed seconds are now minus the given time; a future time gives a negative count, so
        // every unit stays below one and the last branch is taken.
        mint=(startT-endT)/1000;                            //秒

        // Units truncate toward zero; for example, 90000 s gives 25 hours, 1500 minutes, 1 day and
        // 0 months, so the day label is returned.
        int hor = (int) mint/3600;                          //小时
        int secd=(int)mint/60;                              //分钟
        int day=hor/24;                                     //天数
        int year=day/365;
        int month=day/30;                        
        String time=null;
           if (year>0){   
         	 time=year+"年前";
           }else if(month>0){
         	 time=month+"月前";
           }else if(day>0){
         	 time=day+"天前";
            }else if(hor>0){
          	 time=hor+"小时前";
            }else if(secd>0){
          	 time=secd+"分钟前";
            }else{                  		
         	 time="刚刚";	 
           }       
        return time;
	}
}
