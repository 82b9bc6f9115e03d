/*
 * Declares the callback CornerListView calls with itself, the touch action and the touched row.
 */
package com.zentalix.rock.gdtraffic.subview;

import android.widget.ListView;

public interface OnListViewTouchEventI {

	public void onTouchClickEvent(ListView list,int type,int position);
	
}
