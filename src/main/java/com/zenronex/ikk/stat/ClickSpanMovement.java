/*
 * Makes ClickableSpans in a TextView fire only on a quick tap. A touch-down over a span records
 * the time, and a touch-up over a span clicks the first span there if under 500 ms passed; other
 * touches go to LinkMovementMethod.
 */
package com.zenronex.ikk.stat;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickSpanMovement extends LinkMovementMethod {

	/**
	 * One instance serves every TextView, so this timestamp is shared across all of them.
	 */
	private long lastClickTime;

	private static ClickSpanMovement instance;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Removing padding and adding scroll turns view coordinates into layout coordinates,
			// so the offset lookup finds the character under the finger.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] links = buffer
					.getSpans(off, off, ClickableSpan.class);

			if (links.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					if ((System.currentTimeMillis() - lastClickTime) < 500) {
						links[0].onClick(widget);
					}
				} else if (action == MotionEvent.ACTION_DOWN) {
					lastClickTime = System.currentTimeMillis();
				}
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	public static ClickSpanMovement getInstance() {
		if (instance == null)
			instance = new ClickSpanMovement();
		return instance;
	}
}
