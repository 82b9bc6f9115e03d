/*
 * An abstract base for map screens that carry a top bar made of a title text and a left and a
 * right button. A subclass sets its layout, then calls one of the initConfig overloads; that call
 * looks up the three bar views, wires their clicks to the three abstract handlers, and sets texts
 * and visibility. The bar fields stay null until initConfig runs, so resetTitile and any direct
 * use of the fields must come after it. Both overloads share the same button logic and differ only
 * in where the title text comes from.
 */
package com.zentalix.rock.gdtraffic.abs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.R;

/**
 * 
 * 带百度地图包含顶部标题的Activity的超类
 * 
 * 
 */
public abstract class SuperBMapTopTitleActivity extends SuperBMapActivity {

	/**
	 * Assigned by regSuperTopTitleActivityListener during initConfig; null before that call.
	 */
	public Button top_left;
	public Button top_right;
	public TextView top_title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 头部标题、按钮监听器注册
	 */
	private void regSuperTopTitleActivityListener() {
		// The ids must exist in the layout already set with setContentView, otherwise the lookups
		// return null and the calls below throw.
		top_title_text = (TextView) findViewById(R.id.top_title_text);
		top_left = (Button) findViewById(R.id.top_left);
		top_right = (Button) findViewById(R.id.top_right);

		// 添加监听事件
		top_title_text.setClickable(true);
		top_title_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topTitleClickHandler();
			}
		});
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topLeftClickHandler();
			}
		});
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topRightClickHandler();
			}
		});
	}

	public abstract void topTitleClickHandler();

	public abstract void topLeftClickHandler();

	public abstract void topRightClickHandler();

	/**
	 * 重置标题
	 * 
	 * @param title
	 *            标题
	 */
	public void resetTitile(String title) {
		// Needs initConfig to have run first, since top_title_text is only assigned there.
		top_title_text.setText(title);
	}

	/**
	 * 
	 * @param isTopTitleClick
	 *            顶部title是否有点击事件
	 * @param title
	 *            顶部title的文字
	 * @param leftBtnShow
	 *            左侧按钮是否显示
	 * @param leftBtnText
	 *            左侧按钮文字
	 * @param rightBtnShow
	 *            右侧按钮是否显示
	 * @param rightBtnText
	 *            右侧按钮文字
	 */
	public void initConfig(boolean isTopTitleClick, String title,
			boolean leftBtnShow, String leftBtnText, boolean rightBtnShow,
			String rightBtnText) {
		// Looks up and wires the views first, because every statement below writes to the fields
		// it assigns.
		regSuperTopTitleActivityListener();
		// 设置TitleText
		if (isTopTitleClick) {
			top_title_text.setText(settings.getString("USER_CITY", "未选择城市"));
		} else {
			top_title_text.setText(title);
		}

		// 顶部按钮以及显示字符设置
		if (leftBtnShow) {
			top_left.setText(leftBtnText);
			top_left.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a hidden button takes no space in the bar; its text
			// is left unchanged when hidden.
			top_left.setVisibility(View.GONE);
		}
		if (rightBtnShow) {
			top_right.setText(rightBtnText);
			top_right.setVisibility(View.VISIBLE);
		} else {
			top_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 顶部信息
	 * 
	 * @param title
	 *            顶部title的文字
	 * @param leftBtnShow
	 *            左侧按钮是否显示
	 * @param leftBtnText
	 *            左侧按钮文字
	 * @param rightBtnShow
	 *            右侧按钮是否显示
	 * @param rightBtnText
	 *            右侧按钮文字
	 */
	public void initConfig(String title, boolean leftBtnShow,
			String leftBtnText, boolean rightBtnShow, String rightBtnText) {
		// Same as the longer overload with the flag false: the given title is shown as is.
		regSuperTopTitleActivityListener();
		
		top_title_text.setText(title);

		// 顶部按钮以及显示字符设置
		if (leftBtnShow) {
			top_left.setText(leftBtnText);
			top_left.setVisibility(View.VISIBLE);
		} else {
			top_left.setVisibility(View.GONE);
		}
		if (rightBtnShow) {
			top_right.setText(rightBtnText);
			top_right.setVisibility(View.VISIBLE);
		} else {
			top_right.setVisibility(View.GONE);
		}
	}

}
