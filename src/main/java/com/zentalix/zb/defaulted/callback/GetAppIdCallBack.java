package com.zentalix.zb.defaulted.callback;

import com.zentalix.zb.http.vo.GetbaseinfoResp;

/**
 * Receives the base info of an app id and the lookup's status: 0 the app is stopped, 500 the
 * lookup failed, 501 the app id is not opened, any other success.
 */
public interface GetAppIdCallBack {
	void callback(GetbaseinfoResp baseinfo, int status);
}
