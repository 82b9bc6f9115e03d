package com.zentalix.rock.gdtraffic.util;

import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JSONUtil {

	/**
	 * 以 HTTP GET 取得 url 的内容（与广告图片同一下载），并解析为 JSON 对象。
	 */
	public static JSONObject getJSON(String url) throws Exception {
		return new JSONObject(new String(AdImageUtil.getImage(url), "UTF-8"));
	}
}
