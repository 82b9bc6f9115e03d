package com.zentalix.zb.defaulted.constant;

/**
 * The XML status of a reply (its &lt;rspstatus&gt;): 200 is success.
 */
public class XmlStatus {

	public static final StatusMap map = new StatusMap("服务器处理请求失败")
			.put(401, "用户名或密码有误.")
			.put(404, "没有找到相关的数据.")
			.put(407, "没有找到此用户的订购信息.")
			.put(409, "帐号绑定状态不正常,请重新绑定后再使用.")
			.put(411, "验证码已过期.")
			.put(412, "用户名已存在.请更换用户名.")
			.put(500, "服务器可能正在维护,请稍后再试.");
}
