/*
 * Extends ListView so that when a finger goes down on a row, the selector drawable is swapped for
 * one that matches the row's place in the list. An optional listener is also told which row was
 * touched. The listener is registered through the setter and called from onInterceptTouchEvent,
 * which then hands the event on to ListView's own handling.
 */
package com.zentalix.rock.gdtraffic.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentalix.rock.gdtraffic.activity.R;

public class CornerListView extends ListView{

	/**
	 * Stays null until setOnListViewTouchEvent is called; until then touches only change the
	 * selector.
	 */
	private OnListViewTouchEventI touchListener = null;

	
	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnListViewTouchEvent(OnListViewTouchEventI onListViewTouchEventI){
		this.touchListener = onListViewTouchEventI;
	}
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
				 int x = (int) ev.getX();
	             int y = (int) ev.getY();
	             // pointToPosition returns INVALID_POSITION when the touch misses every row, for
	             // example below the last one, and then nothing is changed or reported.
	             int itemnum = pointToPosition(x, y);
	             Log.d(this.getClass().getName(),"选中"+itemnum);
	             if (itemnum == AdapterView.INVALID_POSITION){
	                    break;
	             }else{
	                 // 按所按行在列表中的位置选用首行、末行、中间行或单行的背景
	                 if (itemnum == 0){
	                     // Row 0 is also the last row when the adapter holds one item, so a
	                     // one-row list gets the single-row background instead of the top one.
	                     if (itemnum == (getAdapter().getCount() - 1))
	                         this.setSelector(R.drawable.list_bg);
	                     else
	                         this.setSelector(R.drawable.list_top_bg);
	                 }else if (itemnum == (getAdapter().getCount() - 1)){
	                	 this.setSelector(R.drawable.list_bottom_bg);
	                 }else{
	                	 this.setSelector(R.drawable.list_middle_bg);
	                 }
	                 if(touchListener!=null){
	                	 // Only ACTION_DOWN reaches here, so the listener gets that action code
	                	 // and a valid row index.
	                	 touchListener.onTouchClickEvent(this,ev.getAction(),itemnum);
	                 }
	             }
	             break;
		default:
			 break;
		}
		// Swapping the selector does not affect interception; the result is whatever ListView
		// decides.
		return super.onInterceptTouchEvent(ev); 
	}


	
	
}
