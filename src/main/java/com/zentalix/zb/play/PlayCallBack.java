package com.zentalix.zb.play;

/**
 * A player's callback; declared by the play screen and never used.
 */
public interface PlayCallBack {
}
