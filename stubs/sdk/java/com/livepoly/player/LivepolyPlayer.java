// Stand-in for the Livepoly video player (com.livepoly.player), absent and served by no registry:
// the view where the camera video would show. It decodes nothing: it shows a plain placeholder,
// one solid colour while idle, another while its PlayerCtrl loads, a third while it plays.
package com.livepoly.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class LivepolyPlayer extends View {
	static final int IDLE = 0;
	static final int LOADING = 1;
	static final int PLAYING = 2;
	private static final int[] COLORS = { Color.rgb(0x30, 0x30, 0x30), Color.rgb(0x30, 0x30, 0x60),
			Color.rgb(0x20, 0x50, 0x20) };

	private int state = IDLE;

	public LivepolyPlayer(Context context) {
		super(context);
	}

	public LivepolyPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setState(int state) {
		this.state = state;
		invalidate();
	}

	/** Measures as a video view: the width it is given and a 4:3 picture, an exact height kept. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width * 3 / 4, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(COLORS[state]);
	}
}
