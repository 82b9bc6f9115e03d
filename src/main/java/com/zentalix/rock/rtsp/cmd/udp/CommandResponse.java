package com.zentalix.rock.rtsp.cmd.udp;

/**
 * RTSP 应答，按命令名保存在会话中。
 */
public class CommandResponse {
}
