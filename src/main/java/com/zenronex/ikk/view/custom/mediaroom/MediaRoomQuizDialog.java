/*
 * Shows a single or multiple choice question with up to four options, lets the user tick answers
 * and sends the ticked option indexes through NetCommand. inflaterData resets the view and loads a
 * question; it needs onCreate to have run first, because that creates the view fields. When the
 * question's page size is positive, submit also grades the picks against the question's codes,
 * marks right options and wrong picks, and locks input. Otherwise it sends the picks and closes.
 */
package com.zenronex.ikk.view.custom.mediaroom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.message.DocumentPage;

import java.util.ArrayList;

public class MediaRoomQuizDialog extends AlertDialog implements View.OnClickListener{

    private TextView mTitle;                        // 标题
    /**
     * Four parallel arrays where slots 0 to 3 hold options A to D; codes from the question and
     * from the picks index them directly.
     */
    private RelativeLayout[] mChoiceContainers;     // 选项容器
    private CheckBox[] mChoices;                    // 选项
    private ImageView[] mChoiceTags;                // 选项标记（正确，错误）
    private View mSubmit;                           // 提交
    private Button mColseBtn;                       // 关闭
    private ImageView mSubmitResultIcon;            // 提交结果图标
    private TextView mSubmitResultText;             // 提交结果文字
    /**
     * Set by inflaterData for a non-null question; resetView leaves it as it is, so loading null
     * keeps the previous question.
     */
    private DocumentPage mQuiz;                     // 当前测验


	public MediaRoomQuizDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public MediaRoomQuizDialog(Context context, int theme) {
		super(context, theme);
	}

	protected MediaRoomQuizDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside does not dismiss; the close button does.
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.dialog_media_room_answer);
		setupView();
		setListener();

	}

    /**
     *  安装视图，初始化控件
     */
    private void setupView() {
        mTitle = (TextView) this.findViewById(R.id.tv_dialog_media_room_qe_title);
        mTitle.setFocusable(true);
        mTitle.requestFocus();
        mChoiceContainers = new RelativeLayout[] {
        		(RelativeLayout) this.findViewById(R.id.rl_dialog_media_room_choice_a_container),
        		(RelativeLayout) this.findViewById(R.id.rl_dialog_media_room_choice_b_container),
        		(RelativeLayout) this.findViewById(R.id.rl_dialog_media_room_choice_c_container),
        		(RelativeLayout) this.findViewById(R.id.rl_dialog_media_room_choice_d_container)};
        mChoices = new CheckBox[] {
        		(CheckBox) this.findViewById(R.id.btn_dialog_media_room_choice_a),
        		(CheckBox) this.findViewById(R.id.btn_dialog_media_room_choice_b),
        		(CheckBox) this.findViewById(R.id.btn_dialog_media_room_choice_c),
        		(CheckBox) this.findViewById(R.id.btn_dialog_media_room_choice_d) };
        mChoiceTags = new ImageView[] {
        		(ImageView) this.findViewById(R.id.iv_dialog_media_room_choice_a_tag),
        		(ImageView) this.findViewById(R.id.iv_dialog_media_room_choice_b_tag),
        		(ImageView) this.findViewById(R.id.iv_dialog_media_room_choice_c_tag),
        		(ImageView) this.findViewById(R.id.iv_dialog_media_room_choice_d_tag)
        };
        mSubmit = this.findViewById(R.id.rl_dialog_media_room_qe_submit);
        mSubmitResultIcon = (ImageView) this.findViewById(R.id.iv_dialog_media_room_selected_result_icon);
        mSubmitResultText = (TextView) this.findViewById(R.id.tv_dialog_media_room_qe_submit_result_text);
        mColseBtn = (Button) this.findViewById(R.id.btn_dialog_media_room_colse);
	}
	
	/**
	 * 安装事件监听器
	 */
    private void setListener() {
    	mColseBtn.setOnClickListener(this);
    	mSubmit.setOnClickListener(this);
    	for (int i = 0 ; i < mChoices.length ; i++) {
    		mChoices[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean checked) {
						if(mQuiz==null)
							return;
						// 类型 0 为单选题，只保留当前选中项
						if(mQuiz.getType()==0 && checked) {
							// Every box, the tapped one included, is unchecked and the tapped one
							// is checked again, so at most one stays checked; the calls with
							// checked false return without doing anything.
							for (int i = 0 ; i < mChoices.length ; i++) {
								mChoices[i].setChecked(false);
							}
							button.setChecked(true);
						}
					}
				});
    	}
    }
    	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_dialog_media_room_qe_submit:
				submit();
				break;
			case R.id.btn_dialog_media_room_colse:
				this.dismiss();
				break;
		}
	}

    /**
     * 检测答案并提交答案
     */
	public void submit() {
		if(mQuiz==null) {
    		Toast.makeText(this.getContext(), "提交测验失败", Toast.LENGTH_LONG).show();
    		return;
    	}
		boolean passed = true;
		StringBuffer sb = new StringBuffer();
		ArrayList<Short> codes = new ArrayList<Short>();
    	// The index is a short so it can be stored as a Short code; picking A and C builds ",A,C"
    	// and codes [0, 2], and the leading comma is cut below to give "A,C".
    	for (short i = 0 ; i < mChoices.length ; i++) {
    		if(mChoices[i].isChecked()) {
    			sb.append("," + (char)('A' + i));
    			codes.add(i);
    		}
    	}
    	
    	// With nothing picked, nothing is sent and the dialog stays as it is.
    	if(codes.size() <= 0) {
    		Toast.makeText(this.getContext(), "请您选择选项后再提交", Toast.LENGTH_LONG).show();
    		return;
    	} else if(sb.length() > 0) {
    		sb.delete(0, 1);
    	}

    	// A non-positive page size means no grading: the picks are sent and the dialog closes.
    	if(mQuiz.getPageSize() <= 0) {
             NetCommand.getInstance().sendShortList(mQuiz.getParentId(), mQuiz.getStartTime(), codes);
             Toast.makeText(this.getContext(), "感谢您的回答！", Toast.LENGTH_LONG).show();
             this.dismiss();
    		 return;
    	}
    	
    	// Once graded, the submit button and all boxes stay disabled until resetView enables them
    	// again.
    	mSubmit.setEnabled(false);
    	for (int i = 0 ; i<mChoices.length ; i++) {
    		mChoices[i].setEnabled(false);
    	}
    	
    	ArrayList<Short> answer = mQuiz.getCodes();

    	// Passing needs equal counts and every correct code picked: with answer [0, 2], picks [0,
    	// 2] pass, [0] fails on count, and [0, 1] fails because 2 is missing.
    	if(answer.size() != codes.size()) {
    		passed = false;
    	}
    	for (Short code : answer) {
    		// Each correct option shows its tag with the ok icon that resetView set.
    		mChoiceTags[code].setVisibility(View.VISIBLE);
    		if(passed && !codes.contains(code)) {
    			passed = false;
    		}
		}
    	
    	String result;
    	if(passed) {
    		mSubmitResultIcon.setImageResource(R.drawable.dialog_media_room_choice_ok_icon);
    		result = "回答正确     你的答案：";
    	} else {
    		mSubmitResultIcon.setImageResource(R.drawable.dialog_media_room_choice_error_icon);
    		result = "回答错误    你的答案：";
    	}
    	result += sb;

    	// Picks outside the answer get the error icon and background; correct picks keep the ok
    	// tag shown above.
    	for (Short code : codes) {
    		if(!answer.contains(code)) {
    			mChoiceTags[code].setVisibility(View.VISIBLE);
    			mChoiceTags[code].setImageResource(R.drawable.dialog_media_room_choice_error_icon);
    			mChoices[code].setBackgroundResource(R.drawable.dialog_media_room_choice_onerror_bg);
    		}
		}
    	
    	mSubmitResultIcon.setVisibility(View.VISIBLE);
    	mSubmitResultText.setText(result);

        // The graded picks are sent as well, and the dialog stays open to show the result.
        NetCommand.getInstance().sendShortList(mQuiz.getParentId(), mQuiz.getStartTime(), codes);
    }

    /**
     *  重设视图
     */
    public void resetView() {
    	// All four slots are hidden and restored to their unchecked, enabled, ok-icon state;
    	// inflaterData then reveals only as many as the question has items.
    	for (int i = 0 ; i < mChoiceContainers.length ; i++) {
    		mChoiceContainers[i].setVisibility(View.GONE);
    		mChoices[i].setChecked(false);
    		mChoices[i].setEnabled(true);
    		mChoices[i].setBackgroundResource(R.drawable.dialog_media_room_choice_bg_selector);
    		mChoiceTags[i].setVisibility(View.GONE);
    		mChoiceTags[i].setImageResource(R.drawable.dialog_media_room_choice_ok_icon);
    	}
    	mSubmitResultText.setText("交卷");
    	mSubmitResultIcon.setVisibility(View.GONE);
    	mSubmit.setEnabled(true);
    }
    
    /**
     *  填充视图，加载数据
     * @param quiz
     */
    public void inflaterData(DocumentPage quiz) {
    	resetView();
    	if(quiz == null)
    		return;
    	mQuiz = quiz;
    	if(mQuiz.getType()== 0) {
    		mTitle.setText("单选题：" + mQuiz.getContent());
    	} else {
    		mTitle.setText("多选题：" + mQuiz.getContent());
    	}
        ArrayList<String> questionOption = mQuiz.getItems();
    	// Only four slots exist, so the item list can hold at most four entries; slots past the
    	// item count stay hidden.
    	for (int i = 0 ; i < questionOption.size(); i++) {
    		mChoiceContainers[i].setVisibility(View.VISIBLE);
    		mChoices[i].setText((char)('A' + i) + ":" + questionOption.get(i));
    	}
    }
    
}
