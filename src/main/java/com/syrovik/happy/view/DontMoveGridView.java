/*
 * A GridView that swallows every ACTION_MOVE touch event in dispatchTouchEvent, so the grid never
 * sees drags and cannot scroll, while down and up events still pass through and taps on items keep
 * working.
 */
package com.syrovik.happy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 重写在适配器中方的GridView，拖动事件
 */

public class DontMoveGridView extends GridView {

	public DontMoveGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DontMoveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DontMoveGridView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks the move as handled without dispatching it to the grid or its
		// children.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 消除ACTION_MOVE事件事件顺延
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

}
