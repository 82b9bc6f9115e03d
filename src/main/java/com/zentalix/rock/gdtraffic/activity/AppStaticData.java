/*
 * Holds app-wide state as public static fields that any class can read and reassign, so values
 * live for the whole process and are shared by every screen. The two lists are created empty once
 * and filled elsewhere; the string fields START_TOTAL and IS_POSITION_CITY each hold their own
 * name as text, usable as keys.
 */
package com.zentalix.rock.gdtraffic.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用程序级别的静态变量
 * 
 * 
 */
public class AppStaticData {
	public static boolean isCommonVersion = true;// 应用市场上线版本判断
	public static boolean isInitSelectContactDatas = false;// 是否初始化黑名单
	public static boolean isChangeCity = false;// 城市变更标识
	public static boolean isDefaultUser = true; // 默认用户标志
	public static ArrayList<HashMap<String, Object>> mobileclientcfgs_four = new ArrayList<HashMap<String, Object>>();//首页界面版本为progreesbar的传过来的数据
	public static List<HashMap<String, String>> cityNameList = new ArrayList<HashMap<String, String>>();//所有地级市名字
	
	/**
	 * Both start empty and are plain mutable statics, so the last writer wins.
	 */
	public static String currentId = "";
	public static String curClassName = "";
	public static String START_TOTAL = "START_TOTAL";// 启动次数
	public static String IS_POSITION_CITY = "IS_POSITION_CITY";// 定位城市标识
	public static String SMS_CONTENT = "";// 短信推送的完整信息,存起来,供进入应用查看信息详情用
}
