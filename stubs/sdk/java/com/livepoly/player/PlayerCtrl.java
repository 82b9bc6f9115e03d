// Stand-in for the Livepoly video player (com.livepoly.player), absent and served by no registry:
// the controller that would open the camera's RTSP stream and render it in a LivepolyPlayer. No
// device is reached and nothing is decoded: startPlay shows the loading state (when asked for by
// initsVedioLoadProgress), then the playing state, and reports to the CallBack handler a message
// with what = PLAY_STARTED and obj = the DataSource. stopVideo stops it and reports nothing.
package com.livepoly.player;

import com.zentalix.rock.utils.CallBack;
import com.zentalix.zb.defaulted.vo.DataSource;

public class PlayerCtrl {
	/** msg.what of "playback started"; msg.obj is the DataSource played. */
	public static final int PLAY_STARTED = 100;

	private final LivepolyPlayer player;
	private final CallBack callBack;
	private boolean showLoadProgress;
	private Runnable starting;

	public PlayerCtrl(LivepolyPlayer player, CallBack callBack) {
		this.player = player;
		this.callBack = callBack;
	}

	public void initsVedioLoadProgress(boolean show) {
		showLoadProgress = show;
	}

	public void startPlay(final DataSource dataSource) {
		stopVideo();
		if (showLoadProgress) {
			player.setState(LivepolyPlayer.LOADING);
		}
		starting = new Runnable() {
			public void run() {
				starting = null;
				player.setState(LivepolyPlayer.PLAYING);
				callBack.sendMessage(callBack.obtainMessage(PLAY_STARTED, dataSource));
			}
		};
		callBack.post(starting);
	}

	public void stopVideo() {
		if (starting != null) {
			callBack.removeCallbacks(starting);
			starting = null;
		}
		player.setState(LivepolyPlayer.IDLE);
	}
}
