package com.zentalix.rock.rtsp.cmd.udp;

/**
 * RTSP 请求命令的基类：按会话信息生成请求文本。
 */
public abstract class CommandRequest {
	protected Session rtspInfo;

	public CommandRequest(Session rtspInfo) {
		this.rtspInfo = rtspInfo;
	}

	public abstract String getCommand();

	public abstract byte[] getCommandBytes();
}
