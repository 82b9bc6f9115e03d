/*
 * Declares a callback that passes back data, with or without an int flag.
 */
package com.zentalix.rock.gdtraffic.subview;

public interface NewPopCallback {
	public void callback(int flag,Object data);
	public void callback(Object data);
}
