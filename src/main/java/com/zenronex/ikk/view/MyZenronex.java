/*
 * Shows the user's account page: a login button or avatar, the nickname and two study statistics,
 * all filled from ViewGlobals on every resume. Click entries open other views through UIManager.
 * The avatar is downloaded in an AsyncTask only when the uid or avatar URL differs from the pair
 * last requested, and the result is kept in bitmap. onNetWorkChanged reuses that bitmap, showing
 * it in colour when connected and as a grayscale copy when not.
 */
package com.zenronex.ikk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.ViewGlobals;
import com.zenronex.ikk.view.manager.BaseView;
import com.zenronex.ikk.view.manager.UIManager;
import com.loopj.android.image.SmartImageView;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MyZenronex extends BaseView {

	private Button login_btn;
	SmartImageView sivHeadIcon;

	private TextView tv_user_name, study_count, study_hour;
	private View head_state, myCourse, my_idea, setting, myhistory;

	private boolean isWaitLogin = false;

	public MyZenronex(Context context, Bundle data) {
		super(context, data);
	}

	@Override
	public int getMyId() {
		return 30;
	}

	@Override
	protected void init() {
		showMiddle = (ViewGroup) View.inflate(context,
				R.layout.mychuanke_layout, null);

		login_btn = (Button) this.findViewById(R.id.login_btn);

		sivHeadIcon = (SmartImageView) this.findViewById(R.id.sivHeadIcon);

		tv_user_name = (TextView) this.findViewById(R.id.tv_user_name);
		study_count = (TextView) this.findViewById(R.id.study_count);
		study_hour = (TextView) this.findViewById(R.id.study_hour);
		head_state = this.findViewById(R.id.head_state);
		myCourse = this.findViewById(R.id.my_course);
		myhistory = this.findViewById(R.id.my_course_history);
		my_idea = this.findViewById(R.id.my_idea);
		setting = this.findViewById(R.id.setting);
	}

	/**
	 * Holds the image last shown in sivHeadIcon: either the downloaded avatar or the pb drawable,
	 * which onNetWorkChanged decodes lazily. A failed download sets it back to null, so the next
	 * network change decodes the drawable again.
	 */
	Bitmap bitmap = null;

	/**
	 * 图片变灰
	 */
	private Bitmap toGrayscale(Bitmap bmSrc) {
		int width, height;
		height = bmSrc.getHeight();
		width = bmSrc.getWidth();

		// Draws the source through a zero-saturation colour matrix, which turns each pixel grey.
		// The target is RGB_565, which has no alpha channel, so the result is opaque and the
		// source bitmap is left unchanged.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmSrc, 0, 0, paint);
		return bmpGrayscale;
	}

	@Override
	public void onNetWorkChanged(boolean isConnected) {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pb);
		}

		// When connected, the stored bitmap itself is shown. When disconnected, a new grayscale
		// copy is made on each call and bitmap stays in colour.
		if (isConnected) {
			sivHeadIcon.setImageBitmap(bitmap);
		}else{
			sivHeadIcon.setImageBitmap(toGrayscale(bitmap));
		}

		super.onNetWorkChanged(isConnected);
	}

	@Override
	public void onResume(int resumeType) {
		initData();
		super.onResume(resumeType);
	}

	/**
	 * The uid and URL of the avatar last requested, compared on each resume to skip repeat
	 * downloads. Both reset to empty when logged out so that the next login reloads the avatar.
	 */
	private String uid = "";
	private String head_icon_url = "";

	/**
	 * 初始化数据
	 */
	private void initData() {

		try {

			// Defaults to the logged-out state. The avatar replaces the login button only when
			// both uid and avatarUrl are non-blank, so a uid without an avatar URL still shows the
			// login button.
			login_btn.setVisibility(View.VISIBLE);
			sivHeadIcon.setVisibility(View.GONE);

			if (StringUtils.isNotBlank(ViewGlobals.uid)
					&& StringUtils.isNotBlank(ViewGlobals.avatarUrl)) {

				login_btn.setVisibility(View.GONE);
				sivHeadIcon.setVisibility(View.VISIBLE);
				// The cached pair is updated right after the task starts, not when it finishes, so
				// a failed download is not retried until the uid or URL changes.
				if (!uid.equals(ViewGlobals.uid)
						|| !head_icon_url.equals(ViewGlobals.avatarUrl)) {
					// 加载头像
					getHeadIcon();

					uid = ViewGlobals.uid;
					head_icon_url = ViewGlobals.avatarUrl;
				}
			} else {
				uid = "";
				head_icon_url = "";
			}

			if (StringUtils.isNotBlank(ViewGlobals.uid)
					&& StringUtils.isNotBlank(ViewGlobals.nickname)) {
				tv_user_name.setText(ViewGlobals.nickname);
			} else {
				tv_user_name.setText(R.string.no_name);
			}

			String studyed_count = "";
			String studyed_hour = "";

			// Each statistic replaces the literal token COUNT in its string resource with the
			// global value, or with "0" when logged out or when the value is blank.
			if (!StringUtils.isBlank(ViewGlobals.uid)
					&& !StringUtils.isBlank(ViewGlobals.studyCount)) {
				studyed_count = StringUtils.replace(
						context.getString(R.string.studyed_count), "COUNT",
						ViewGlobals.studyCount);
			} else {
				studyed_count = StringUtils.replace(
						context.getString(R.string.studyed_count), "COUNT", "0");
			}

			if (!StringUtils.isBlank(ViewGlobals.uid)
					&& !StringUtils.isBlank(ViewGlobals.studyHour)) {
				studyed_hour = StringUtils.replace(
						context.getString(R.string.studyed_hour), "COUNT",
						ViewGlobals.studyHour);
			} else {
				studyed_hour = StringUtils.replace(
						context.getString(R.string.studyed_hour), "COUNT", "0");
			}
			study_hour.setText(studyed_hour);
			study_count.setText(studyed_count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getHeadIcon() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			private Bitmap loaded = null;

			@Override
			protected Void doInBackground(Void... params) {
				InputStream is = null;
				try {
					// Reads avatarUrl when the background work runs, with 5-second connect and
					// read timeouts. Any failure is printed and leaves loaded null.
					URL myFileUrl = new URL(ViewGlobals.avatarUrl);
					URLConnection conn = myFileUrl.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					is = (InputStream) conn.getContent();
					loaded = BitmapFactory.decodeStream(is);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A null result shows the pb drawable on screen while bitmap stays null.
				bitmap = loaded;
				if (bitmap == null) {
					sivHeadIcon.setImageResource(R.drawable.pb);
				} else {
					sivHeadIcon.setImageBitmap(bitmap);
				}
			}
		};
		task.execute();
	}

	@Override
	protected void setListener() {
		login_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIManager.getInstance().changView(LoginView.class, null);
			}
		});

		myCourse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpMyStudyCourses();
			}
		});

		my_idea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIManager.getInstance().changView(IdeaFeedback.class, null);
			}
		});

		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIManager.getInstance().changView(SettingView.class, null);
			}
		});

		myhistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIManager.getInstance().changView(WatchHistory.class, null);
			}
		});
	}

	/**
	 * 前去我的课程
	 */
	final void jumpMyStudyCourses() {
		// A blank uid means no user is logged in, so the login view opens instead of the course
		// list.
		if (StringUtils.isBlank(ViewGlobals.uid)) {

			UIManager.getInstance().changView(LoginView.class, null);

		} else {

			UIManager.getInstance().changView(MyStudyCourses.class, null);
		}
	}

}
