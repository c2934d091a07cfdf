/*
 * Presents share targets for one of three content kinds chosen by the "share_type" extra: 1
 * course, 2 school, 3 lottery. onCreate fills title, image path and link from the matching extra.
 * Each click builds that kind's text and passes it to the Weibo, save-image or WeChat manager,
 * each fetched through getInstance(this, shareType). Weibo replies arrive via onCreate or
 * onNewIntent and end in onResponse, which records a successful share.
 */
package com.zenronex.ikk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.bean.CourseInfo;
import com.zenronex.ikk.bean.SchoolInfo;
import com.zenronex.ikk.share.SaveImageManager;
import com.zenronex.ikk.share.ShareManager;
import com.zenronex.ikk.share.WeixinShareManager;
import com.zenronex.ikk.util.ConfigUtil;
import com.zenronex.ikk.view.custom.MyToast;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import org.apache.commons.lang3.StringUtils;

public class ShareActivity extends BaseActivity implements OnClickListener, IWeiboHandler.Response {
	private Button closeButton;
	private Button shareAllButton;
	private Button saveButton;
	private Button weixinButton;
	private Button weixinCircleButton;
	MyToast toast;
	private String title;
	private String imagePath;
	private String shareUrl;
	/**
	 * onClick declares a local description that shadows this field.
	 */
	private String description;
	/**
	 * Used when the intent has no share_type, which makes the course kind the default.
	 */
	private final int defaultShareType = 1;
	private Handler handler = new ShareHandler(this);
	/**
	 * Static, so a later ShareActivity overwrites the type an earlier instance reads in onClick
	 * and onDestroy.
	 */
	public static int shareType;

	private void bindClickListeners() {
		findViewById(R.id.favoriteView).setOnClickListener(this);
		closeButton.setOnClickListener(this);
		shareAllButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		weixinCircleButton.setOnClickListener(this);
		// shareAllButton holds the weiboView button, so the Weibo case is bound through it.
		// favoriteView and shareAllView have no fields and are bound by id.
		findViewById(R.id.shareAllView).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The auth callback is forwarded only when the Weibo API object exists.
		if(ShareManager.getInstance(this, shareType).weiboApi!=null){
			ShareManager.getInstance(this, shareType).weiboApi.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Sets a default description per kind, which some cases below replace; any other type
		// keeps the empty string.
		String description = "";
		if(this.shareType == 1){
			description = buildCourseShareText(title, false, false);
		}else if(this.shareType == 2){
			description = buildSchoolShareText(title);
		}else if(this.shareType == 3){
			description = "开学季，学堂送大奖";
		}
		
		
		switch (v.getId()) {
		case R.id.weiboView:
			// Unlike description, the course text here includes the course name and URL, because
			// needCourseName is true.
			String text = getShareText(this.shareType);
			ShareManager.getInstance(this, shareType).share(this, this.title, description, text, this.imagePath, shareUrl);
			break;
		case R.id.favoriteView:
			closeActivity();
			break;
		case R.id.saveView:
			// For lotteries, the image path becomes an external-storage path built from the
			// MD5-generated name of the key "lottery_banner" plus ".0".
			if(this.shareType == 3){
				description = getString(R.string.lottery_share_text1);
				Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
				// This overwrites the field, so later WeChat or Weibo clicks receive the full path
				// rather than the key.
				this.imagePath = "lottery_banner";
				String fileName = fileNameGenerator.generate(this.imagePath);
				this.imagePath = Environment.getExternalStorageDirectory() + "/Android/data/com.zenronex.ikk/cache/uil-images/" + fileName + ".0";
			}
			SaveImageManager.getInstance(this, shareType).saveAndShare(this.title, description, this.shareUrl, this.imagePath);
			break;
		case R.id.closeView:
			closeActivity();
			break;
		case R.id.shareAllView:
			if(this.shareType == 3){
				description = getString(R.string.lottery_share_text1);
				Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
				this.imagePath = "lottery_banner";
				String fileName = fileNameGenerator.generate(this.imagePath);
				this.imagePath = Environment.getExternalStorageDirectory() + "/Android/data/com.zenronex.ikk/cache/uil-images/" + fileName + ".0";
			}
			
			SaveImageManager.getInstance(this, shareType).saveAndShareWithChooser(this.title, description, this.shareUrl, this.imagePath, getString(R.string.share_app_chooser_text_save_image));
			break;
		case R.id.wexinView:
			if(this.shareType == 3){
				description = getString(R.string.lottery_share_text);
				// The title field keeps this text afterwards, so a later Weibo share also uses it
				// as the title.
				this.title = description;
			}
			WeixinShareManager.getInstance(this, shareType).share(this.title, description, this.shareUrl, this.imagePath, false);
			break;
		case R.id.wexinCircleView:
			if(this.shareType == 3){
				description = getString(R.string.lottery_share_text);
				this.title = description;
			}
			WeixinShareManager.getInstance(this, shareType).share(this.title, description, this.shareUrl, this.imagePath, true);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		closeButton = (Button) findViewById(R.id.closeView);
		shareAllButton = (Button) findViewById(R.id.weiboView);
		saveButton = (Button) findViewById(R.id.saveView);
		weixinButton = (Button) findViewById(R.id.wexinView);
		weixinCircleButton = (Button) findViewById(R.id.wexinCircleView);
		toast = new MyToast(this);

		Intent intent = getIntent();
		// For a type other than 1 to 3, title, shareUrl and imagePath stay null.
		this.shareType = intent.getIntExtra("share_type", defaultShareType);
		if (this.shareType == 1) {
			// The extra is cast and dereferenced unchecked, so a missing COURSE_INFO throws here;
			// SCHOOL_INFO below works the same way.
			CourseInfo courseInfo = (CourseInfo) getIntent().getSerializableExtra("COURSE_INFO");
			// Example: course id 12 and lesson 3 give a link ending in "12-3.html".
			shareUrl = "http://www.courses.example/" + courseInfo.getCourseId() + "-" + courseInfo.getLessonId() + ".html";
			this.title = courseInfo.getTitle();
			this.imagePath = courseInfo.getImagePath();
			this.description = courseInfo.getDescription();
		} else if (this.shareType == 2) {
			SchoolInfo school = (SchoolInfo) getIntent().getSerializableExtra("SCHOOL_INFO");
			shareUrl = "http://www.courses.example/s" + school.getSchoolId() + ".html";
			this.title = school.getName();
			this.imagePath = school.getImagePath();
			this.description = school.getDescription();
		} else if (this.shareType == 3) {
			// imagePath holds a key here, not a file; save and share-all clicks turn it into a
			// path.
			this.shareUrl = getIntent().getStringExtra("lottery_url");
			this.imagePath = "lottery_banner";
			this.title = getString(R.string.lottery_share_title);
		}
		bindClickListeners();
		
		// Handles a Weibo response carried by the launching intent. weiboHandler is dereferenced
		// without the null check used for weiboApi.
		ShareManager.getInstance(this, shareType).weiboHandler.handleWeiboResponse(getIntent(), this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the manager for the current static shareType.
		SaveImageManager.getInstance(this, shareType).release();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 接收微客户端博客请求的数据。
		// 当微博客户端唤起当前应用并进行分享时，该方法被调用。
		ShareManager.getInstance(this, shareType).weiboHandler.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Only errCode 0 is handled; it shows a toast and calls ConfigUtil.markShared, and any
		// other code is ignored.
		switch (baseResponse.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			ConfigUtil.markShared();
			break;
		}
	}

	private void closeActivity() {
		this.finish();
		// Zero animation resources remove the close transition; this has to follow finish to apply
		// to it.
		this.overridePendingTransition(0, 0);
	}

	private String getShareText(int shareType) {
		String shareTxt = "";
		if (shareType == 1) {
			shareTxt = buildCourseShareText(this.title, true, false);
		} else if (shareType == 2) {
			// Example: the school template with SCHOOL replaced by the name, followed directly by
			// shareUrl.
			shareTxt = buildSchoolDescription(this.title) + shareUrl;
		} else if (shareType == 3) {
			shareTxt = getResources().getString(R.string.share_lottery_text);
		}
		return shareTxt;
	}

	/**
	 * With needCourseName, COURSE_NAME and COURSE_URL in the detail template become the title and
	 * shareUrl; otherwise the generic course text is used. halfLen appends the WeChat text, but
	 * every call here passes false.
	 */
	private String buildCourseShareText(String title, boolean needCourseName, boolean halfLen) {
		String shareText = getString(R.string.share_course_text);
		if (needCourseName) {
			shareText = StringUtils.replaceEach(getString(R.string.share_course_detail_text), new String[] { "COURSE_NAME",
					"COURSE_URL" }, new String[] { title, shareUrl });
		}
		if (halfLen) {
			shareText = shareText
					+ getString(R.string.wechat_share_text).toString();
		}

		return shareText;
	}

	private String buildSchoolDescription(String schoolName) {
		// Appending "" turns a null name into the text "null", so the replacement value is never
		// null.
		String shareText = StringUtils.replaceEach(getString(R.string.share_school_text), new String[] { "SCHOOL" }, new String[] { schoolName + "" });
		return shareText;
	}

	private String buildSchoolShareText(String schoolName) {
		// Same substitution as buildSchoolDescription but on a different template; its result is
		// the click description, while the other feeds the Weibo text.
		String shareText = StringUtils.replaceEach(getString(R.string.share_school_desp), new String[] { "SCHOOL" }, new String[] { schoolName + "" });

		return shareText;
	}

}
