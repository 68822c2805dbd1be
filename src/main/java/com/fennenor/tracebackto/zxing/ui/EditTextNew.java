/*
 * An EditText that, on every move touch event, asks its parent chain not to intercept touches, so
 * a drag inside the field stays with it instead of scrolling an enclosing container. All other
 * events pass through unchanged, and each constructor only forwards to EditText.
 */
package com.fennenor.tracebackto.zxing.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextNew extends EditText {

	public EditTextNew(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public EditTextNew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public EditTextNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextNew(Context context) {
		super(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("null")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				// With no parent, the NullPointerException is caught and the event is still
				// dispatched.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(ev);
	}
}
