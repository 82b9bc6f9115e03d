/*
 * A title-bar activity whose title, left and right click handlers are all empty, so tapping them
 * does nothing.
 */
package com.zentalix.rock.gdtraffic.activity.gdunicom;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;

public class GdUnicomConfigPage extends SuperTopTitleActivity {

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
