package com.zentalix.rock.gdtraffic.subview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 字母索引条：竖排 "#" 与 A-Z，按住或滑过某个字母时，列表跳到以该字母开头的第一行，并在提示框中显示该字母。
 */
public class QuickAlphabeticBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/** 字母 → 该字母在列表中的第一行 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private ListView list;
	private TextView positionView;
	private Paint paint = new Paint();

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param list 跳转的列表
	 * @param positionView 显示当前字母的提示框
	 */
	public void init(ListView list, TextView positionView) {
		this.list = list;
		this.positionView = positionView;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (positionView != null) {
				positionView.setVisibility(View.GONE);
			}
			return true;
		}
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		String letter = LETTERS[index];
		if (positionView != null) {
			positionView.setText(letter);
			positionView.setVisibility(View.VISIBLE);
		}
		Integer position = alphaIndexer.get(letter);
		if (position != null && list != null) {
			list.setSelection(position);
		}
		return true;
	}
}
