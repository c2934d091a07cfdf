package com.zenronex.ikk.utils;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.bean.AppEntry;
import com.zenronex.ikk.ext.image.ImageModule;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天内容的一段：type 1为文字（可含表情"[Emote:{id}]"），2为图片等html片段，3为链接
 */
public class RichTextSegment {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_HTML = 2;
	public static final int TYPE_LINK = 3;

	private static final Pattern PART = Pattern.compile("(<img[^>]*>)|(https?://[^\\s<>\"]+)|\\[Image:\\{(\\w{5,})\\.jpg\\}\\]");
	private static final Pattern EMOTE = Pattern.compile("\\[Emote:\\{\\d{1,2}\\}\\]");

	public int type;
	public String text;

	public RichTextSegment(int type, String text) {
		this.type = type;
		this.text = text;
	}

	/** 把一条消息拆成按原顺序排列的各段；null得到空表 */
	public static ArrayList<RichTextSegment> parse(String content) {
		ArrayList<RichTextSegment> list = new ArrayList<RichTextSegment>();
		if (content == null) {
			return list;
		}
		Matcher m = PART.matcher(content);
		int last = 0;
		while (m.find()) {
			if (m.start() > last) {
				list.add(new RichTextSegment(TYPE_TEXT, content.substring(last, m.start())));
			}
			if (m.group(3) != null) {
				// 聊天图片"[Image:{md5.jpg}]"：图片服务器上的md5路径，发送方已按md5缓存
				String key = m.group(3);
				list.add(new RichTextSegment(TYPE_HTML, "<img src=\"" + ImageModule.imageBaseUrl + key.charAt(0) + "/" + key.substring(1, 3) + "/"
						+ key.substring(3, 5) + "/" + key + "\">"));
			} else {
				list.add(new RichTextSegment(m.group(1) != null ? TYPE_HTML : TYPE_LINK, m.group()));
			}
			last = m.end();
		}
		if (last < content.length()) {
			list.add(new RichTextSegment(TYPE_TEXT, content.substring(last)));
		}
		return list;
	}

	/** 文字中的表情标记换成已加载的表情图片，未加载的保留原文 */
	public static CharSequence buildEmojiSpannable(String text) {
		SpannableString ss = new SpannableString(text);
		Matcher m = EMOTE.matcher(text);
		while (m.find()) {
			Integer id = AppConfig.gradeIds.get(m.group());
			AppEntry entry = id == null ? null : AppConfig.courseIcons.get(id);
			Drawable icon = entry == null ? null : entry.getIcon();
			if (icon != null) {
				ss.setSpan(new ImageSpan(icon), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}
}
