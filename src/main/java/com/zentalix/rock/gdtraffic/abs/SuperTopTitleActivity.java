/*
 * An abstract base for ordinary screens with a top bar of a title text and a left and a right
 * button, built like the map variant but on SuperActivity. A subclass calls setContentView with a
 * layout holding the three bar ids, then initConfig, which finds the views, routes their clicks to
 * the three abstract handlers and applies the title, button texts and visibility. The bar fields
 * are null until initConfig has run.
 */
package com.zentalix.rock.gdtraffic.abs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.activity.R;

/**
 * 
 * 包含顶部标题的Activity的超类
 * 
 *
 */
public abstract class SuperTopTitleActivity extends SuperActivity {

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
		// These lookups depend on the content view already being set; a layout missing any of the
		// ids leaves a null field and the next line throws.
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

	/**
	 * Called on every tap of the title, since the title is always made clickable.
	 */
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
		// Valid only after initConfig, which assigns top_title_text.
		top_title_text.setText(title);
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
	public void initConfig(String title, boolean leftBtnShow, String leftBtnText, 
			boolean rightBtnShow, String rightBtnText) 
	{
		regSuperTopTitleActivityListener();
		
		top_title_text.setText(title);

		// 顶部按钮以及显示字符设置
		if (leftBtnShow) {
			top_left.setText(leftBtnText);
			top_left.setVisibility(View.VISIBLE);
		} else {
			// Hidden buttons use GONE so they take no space, and keep whatever text they had.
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
