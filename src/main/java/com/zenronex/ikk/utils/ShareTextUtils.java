/*
 * Builds the text used when sharing a course, a school or a lottery by loading string resources
 * and filling in placeholder tokens with ValidationUtils.replaceAllInOrder. Most builders come in
 * two forms: one reads resources through Skeleton.getApplication() and the other through a
 * caller's Context. buildShareContent picks a builder from an integer type code and appends the
 * URL where that builder needs it.
 */
package com.zenronex.ikk.utils;

import android.content.Context;

import com.evrira.doyao.skeleton.Skeleton;
import com.zenronex.ikk.R;

public class ShareTextUtils {

	/**
	 * 生成分享学校的微博内容
	 */
	public static String buildWeiboSchoolContent(String schoolName) {
		// String.valueOf turns a null school name into the text "null" instead of failing, so the
		// SCHOOL token is always replaced by something.
		return ValidationUtils.replaceAllInOrder(
				Skeleton.getApplication().getString(R.string.weibo_share_school_content),
				new String[] { "SCHOOL" },
				new String[] { String.valueOf(schoolName) });
	}
	
	public static String buildWeiboSchoolContent(Context context,
			String schoolName) {
		return ValidationUtils.replaceAllInOrder(
				context.getString(R.string.weibo_share_school_content),
				new String[] { "SCHOOL" },
				new String[] { String.valueOf(schoolName) });
	}

	/**
	 * Type codes: 1 is a course with its URL and no download link, 2 is a school followed by
	 * schoolUrl, 3 is the fixed lottery text, and 4 is bracketed name, title and URL; any other
	 * code returns an empty string. The Context overload takes type last instead of second.
	 */
	public static String buildShareContent(String name, int type,
			String schoolUrl, String title) {
		String shareContent = "";
		// 分享课程
		if (type == 1) {
			shareContent = ShareTextUtils.buildShareCourseContent(name, true,
					false, schoolUrl);
		}
		// 分享学校
		else if (type == 2) {
			shareContent = ShareTextUtils.buildWeiboSchoolContent(name)
					+ schoolUrl;
		}
		// 分享抽奖
		else if (type == 3) {
			shareContent = Skeleton.getApplication().getString(
					R.string.lottery_content);
		}
		else if (type == 4) {
			// Example: name "Math", title "Intro" and schoolUrl "u" give "【Math】Introu", with no
			// separators added.
			shareContent = "【" + name + "】" + title + schoolUrl;
		}
		return shareContent;
	}

	public static String buildShareContent(Context context, String name,
			String schoolUrl, String title, int type) {
		String shareContent = "";
		// 分享课程
		if (type == 1) {
			shareContent = ShareTextUtils.buildShareCourseContent(context, name,
					schoolUrl, true, false);
		} 
		// 分享学校
		else if (type == 2) {
			shareContent = ShareTextUtils.buildWeiboSchoolContent(context, name) + schoolUrl;
		} 
		// 分享抽奖
		else if (type == 3) {
			shareContent = context.getResources().getString(R.string.lottery_content);
		} 
		else if (type == 4) {
			shareContent = "【" + name + "】" + title + schoolUrl;
		}
		return shareContent;
	}

	/**
	 * 生成分享学校的文本
	 */
	public static String buildShareSchoolContent(Context context,
			String schoolName) {
		return ValidationUtils.replaceAllInOrder(
				context.getString(R.string.share_school_content),
				new String[] { "SCHOOL" },
				new String[] { String.valueOf(schoolName) });
	}

	public static String buildShareCourseContent(String courseName,
			boolean isShareUrl, boolean isDownloadUrl, String schoolUrl) {
		String shareContent = Skeleton.getApplication().getString(R.string.share_course_content);
		// When isShareUrl is false, the plain share_course_content text is kept and courseName and
		// schoolUrl are ignored. When it is true, the course_url template replaces that text
		// entirely.
		if (isShareUrl) {
			shareContent = ValidationUtils.replaceAllInOrder(
					Skeleton.getApplication().getString(R.string.course_url),
					new String[] { "COURSE_NAME",
							"COURSE_URL" },
					new String[] { courseName, schoolUrl });
		}

		// The download link is appended after either text, so with both flags true the result is
		// the filled template followed by the download text.
		if (isDownloadUrl) {
			shareContent += Skeleton.getApplication().getString(R.string.app_dwonload_url);
		}
		return shareContent;
	}

	/**
	 * Same steps as the application-context form, but the URL comes before the two flags in the
	 * argument list.
	 */
	public static String buildShareCourseContent(Context context,
			String courseName, String shareUrl, boolean isShareUrl,
			boolean isDownloadUrl) {
		String shareContent = context.getString(R.string.share_course_content);
		if (isShareUrl) {
			shareContent = ValidationUtils
					.replaceAllInOrder(
							context.getString(R.string.course_url),
							new String[] { "COURSE_NAME",
									"COURSE_URL" },
							new String[] { courseName, shareUrl });
		}

		if (isDownloadUrl) {
			shareContent += context.getString(R.string.app_dwonload_url);
		}
		return shareContent;
	}
}
