package com.zentalix.zb.defaulted.constant;

/**
 * The HTTP status of a reply: 200 is success, -1 means the server could not be reached.
 */
public class HttpStatus {

	public static final StatusMap map = new StatusMap("网络请求失败")
			.put(-1, "无法连接到服务器,请检查网络设置.")
			.put(404, "请求的服务地址不存在.")
			.put(500, "服务器内部错误,请稍后再试.")
			.put(503, "服务器暂时无法提供服务,请稍后再试.");
}
