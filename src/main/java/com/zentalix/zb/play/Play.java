package com.zentalix.zb.play;

/**
 * A player; declared by the play screen and never used.
 */
public class Play {
}
