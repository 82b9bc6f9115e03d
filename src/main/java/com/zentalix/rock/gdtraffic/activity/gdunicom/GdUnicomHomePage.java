/*
 * A title-bar page whose title, left and right click handlers are all empty, so tapping them has
 * no effect.
 */
package com.zentalix.rock.gdtraffic.activity.gdunicom;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;

/**
 * 广东联通版本的首页
 *
 */
public class GdUnicomHomePage extends SuperTopTitleActivity {

	@Override
	public void topTitleClickHandler() {
		
	}
	
	@Override
	public void topLeftClickHandler() {
		
	}

	@Override
	public void topRightClickHandler() {
		
	}
}
