package com.zentalix.rock.rtsp.cmd.udp;

/**
 * RTSP 会话状态。
 */
public enum RtspStatus {
	init
}
