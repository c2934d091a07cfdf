package com.zenronex.ikk.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenronex.ikk.bean.quiz.Questions;

/**
 * 试卷的一页（一道题）。可作答时页面脚本调用window.paper.answer(答案)，
 * 答案连同题号交给JSCallBackListener；只看解析时不接收作答。
 */
public class MyPaperWebView extends WebView {

	public interface JSCallBackListener {
		void jsCallBack(String answer, int position);
	}

	private JSCallBackListener callBack;
	private String paperName;
	private int position;
	private int count;
	private Questions question;

	public MyPaperWebView(Context context) {
		this(context, true);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public MyPaperWebView(Context context, boolean answerable) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		if (answerable) {
			addJavascriptInterface(new PaperBridge(), "paper");
		}
	}

	public void setJavaScriptCallBack(JSCallBackListener callBack) {
		this.callBack = callBack;
	}

	/** 试卷名、本题序号、总页数和题目 */
	public void setPaperInfo(String paperName, int position, int count, Questions question) {
		this.paperName = paperName;
		this.position = position;
		this.count = count;
		this.question = question;
	}

	class PaperBridge {
		@JavascriptInterface
		public void answer(String answer) {
			if (callBack != null) {
				callBack.jsCallBack(answer, position);
			}
		}
	}
}
