package com.zentalix.rock.utils;

import android.os.Handler;

/**
 * 播放器回报状态的 Handler（在创建它的线程上处理消息）。
 */
public class CallBack extends Handler {
}
