/*
 * Shows the waiting screen before a class goes live: a background image, a line for the course
 * name and a hint saying when class starts. setCountdown takes a start time in seconds and picks
 * one of four hints: an absolute date for another day, today's time when more than an hour away,
 * nothing once under a minute remains, or a minute countdown within the hour. The countdown is
 * driven by message 0 on a Handler that re-posts itself every ten seconds. setHint,
 * cancelCountdown, a new setCountdown and hiding the view all remove pending messages to stop it.
 */
package com.zenronex.ikk.classroom.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.classroom.ClassroomUtils;
import com.zenronex.ikk.classroom.R;

import java.util.Calendar;

@SuppressLint("HandlerLeak")
public class RoomSplashHolder extends RelativeLayout {

	private TextView courseNameView;
	private TextView hintView;
	private String hintText;
	private String offsetMinutesFormat;
	private String offsetDayFormat;

	private long targetTimeMillis;
	private int onlineType;

	public RoomSplashHolder(Context context) {
		super(context);
		initView();
	}

	public RoomSplashHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RoomSplashHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		hintText = getResources().getString(R.string.room_online_class_hint);
		offsetMinutesFormat = getResources().getString(
				R.string.room_online_class_offset_minutes);
		offsetDayFormat = getResources().getString(
				R.string.room_online_class_offset_day);

		this.inflate(getContext(), R.layout.room_splash_container, this);
		BitmapDrawable bd = ClassroomUtils.loadBitmapDrawable(getResources(),
				R.drawable.room_player_video_wating_bg);
		ImageView bgImageView = ((ImageView) findViewById(R.id.media_room_wating_bg));
		bgImageView.setImageDrawable(bd);
		courseNameView = (TextView) findViewById(R.id.media_room_info_course_name);
		hintView = (TextView) findViewById(R.id.media_room_info_hint);
	}

	public void setHint(String hint) {
		// Stops any running minute countdown so it can't overwrite this fixed hint.
		handler.removeMessages(0);
		courseNameView.setText("");
		hintView.setText(hint);
	}

	public void setOnlineType(int onlineType) {
		this.onlineType = onlineType;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding also stops the countdown; showing the view again doesn't restart it, so
		// setCountdown has to be called again.
		if (visibility != View.VISIBLE)
			handler.removeMessages(0);
	}

	public void setCountdown(long countdown) {
		// Converts seconds to milliseconds, the unit Calendar and currentTimeMillis use.
		countdown *= 1000;
		targetTimeMillis = countdown;
		handler.removeMessages(0);

		courseNameView.setText(hintText);

		String onlineTime = ClassroomUtils.formatDate(countdown,
				"yyyy年MM月dd日 HH:mm");

		// 比较预计上课时间和系统当前时间
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(countdown);
		Calendar today = Calendar.getInstance();
		// 判断是否是当天内，为当前时间一小时内和一小时外的显示不同
		if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& date.get(Calendar.MONTH) == today.get(Calendar.MONTH)
				&& date.get(Calendar.DATE) == today.get(Calendar.DATE)) {
			long offsetWithMillis = targetTimeMillis - System.currentTimeMillis();
			long offsetMinutes = offsetWithMillis / 1000 / 60;
			// Whole minutes truncate toward zero, so a start under a minute away or already past
			// clears the hint; e.g. 59 s ahead gives 0 minutes.
			if (offsetMinutes <= 0) {
				hintView.setText("");
			} else if (offsetWithMillis > 0 && offsetWithMillis < 3600000) {
				// Within the hour, the handler draws the first value at once and then keeps
				// rescheduling itself.
				handler.sendEmptyMessage(0);
			} else {
				String onLineTimeOutHour = ClassroomUtils.formatDate(countdown,
						"HH:mm");
				String time = "今天  " + onLineTimeOutHour;

				String offsetText = ClassroomUtils.replaceStrings(offsetDayFormat,
						new String[] { "TIME" }, new String[] { time });
				hintView.setText(Html.fromHtml(offsetText));
			}
		} else {
			String offsetText = ClassroomUtils.replaceStrings(offsetDayFormat,
					new String[] { "TIME" }, new String[] { onlineTime });
			hintView.setText(Html.fromHtml(offsetText));
		}
	}

	public void cancelCountdown() {
		handler.removeMessages(0);
	}

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that constructs the
	 * view, and the countdown text is updated there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				long offsetWithMillis = targetTimeMillis
						- System.currentTimeMillis();

				if (offsetWithMillis <= 0) {
					hintView.setText("");
				} else if (offsetWithMillis > 0 && offsetWithMillis < 3600000) {
					// Re-posts before updating the text, so ticks continue every ten seconds until
					// the start passes or a removal stops them.
					handler.sendEmptyMessageDelayed(0, 10000);
					setOffsetTime(offsetWithMillis);
				}
			}
				break;

			}
		}

	};

	private void setOffsetTime(long offsetTime) {
		long offsetMinutes = offsetTime / 1000 / 60;
		// Rounds up so the hint never reads 0 while time remains; e.g. 125,000 ms gives 2 whole
		// minutes, shown as 3.
		offsetMinutes += 1;

		String offsetText = ClassroomUtils.replaceStrings(offsetMinutesFormat,
				new String[] { "TIME" }, new String[] { offsetMinutes + "" });
		hintView.setText(Html.fromHtml(offsetText));
	}
}
