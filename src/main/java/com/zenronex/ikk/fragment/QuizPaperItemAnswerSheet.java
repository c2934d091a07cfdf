/*
 * A LinearLayout answer sheet for a quiz paper. It shows the paper's name, a grid with one
 * numbered cell per question, and a submit button. Each cell is styled by whether its question is
 * finished. Nothing fills the grid until setPaper supplies the paper and the unanswered count,
 * because the adapter is only attached there. A tap on a grid cell passes its zero-based position
 * to the item-selection listener. Submitting may first show a confirmation dialog chosen by the
 * unanswered count, then calls the submit listener; a listener left unset makes that action do
 * nothing.
 */
package com.zenronex.ikk.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.quiz.PaperInfo;
import com.zenronex.ikk.bean.quiz.Questions;
import com.zenronex.ikk.utils.DialogUtils;

/**
 * 展示答题卡片界面
 */
public class QuizPaperItemAnswerSheet extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private GridView answerGrid;
    private Button submitButton;

    /**
     * Created on the first setPaper call and kept afterwards; it reads paperInfo on every call, so
     * swapping paperInfo and notifying is enough to redraw.
     */
    private AnswerSheetAdapter adapter;

    private PaperInfo paperInfo;

    private OnItemSelectionListener itemSelectionListener;
    private OnSubmitListener submitListener;
    /**
     * Supplied by the caller through setPaper; its sign picks which confirmation, if any,
     * onSubmitClicked shows.
     */
    private int unansweredCount;

    public QuizPaperItemAnswerSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public QuizPaperItemAnswerSheet(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the parent puts the layout's children inside this view, which is
        // why the findViewById calls below resolve on this.
        inflate(getContext(),
                R.layout.activity_answer_sheet, this);

        /************** 题目 ***************/
        findViewById(R.id.answer_sheet_title).setVisibility(GONE);
        titleView = (TextView) findViewById(R.id.tv_paper_name);

        /************** 答题卡 ***************/
        answerGrid = (GridView) findViewById(R.id.gv_answer_sheet);

        /************** 提交按钮 ***************/
        submitButton = (Button) findViewById(R.id.btn_submit_paper);

        // Must run after the lookups above, since it dereferences submitButton and answerGrid.
        bindListeners();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        answerGrid.setOnItemClickListener(new ItemClickHandler());
    }

    /**
     * paperInfo and paperInfo.quiz are dereferenced at once, and the adapter later reads
     * paperInfo.ques, so none of them may be null.
     */
    public void setPaper(int unansweredCount, PaperInfo paperInfo) {
        this.unansweredCount = unansweredCount;
        this.paperInfo = paperInfo;
        String title = paperInfo.quiz.getName();
        titleView.setText(title);

        // The first call attaches the adapter; later calls only refresh it, because it already
        // reads the replaced paperInfo field.
        if (adapter == null) {
            adapter = new AnswerSheetAdapter();
            answerGrid.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            onSubmitClicked();
        }
    }

    private void onSubmitClicked() {
        String noticeMsg = null;

        // A negative count and a zero count each get their own confirmation text; a positive count
        // leaves noticeMsg null and submits with no dialog.
        if (unansweredCount < 0) {
            noticeMsg = "您还没有答题,确定要交卷吗?";
        } else if (unansweredCount == 0) {
            noticeMsg = "你还有题目没有答完,是否继续交卷?";
        }
        if(noticeMsg == null) {
            doSubmit();
        } else {
            // doSubmit runs only from the dialog's confirm action, so dismissing the dialog in any
            // other way submits nothing.
            DialogUtils.showNoticeDialog(getContext(), noticeMsg, "确定",
                    new DialogUtils.ClickAction() {
                        @Override
                        public void onClick() {
                            doSubmit();
                        }
                    });
        }
    }

    private void doSubmit() {
        if (submitListener != null) {
            submitListener.onSubmit();
        }
    }

    /**
     * 绘制答题卡相应项对应的状态<br>
     * 根据收到的数据决定<br>
     * 已做或者未做 <br>
     *
     * @param textView   答题卡项TextView
     * @param questions0 TextView对应的题目数据
     */
    private void updateItemStyle(TextView textView, Questions questions0) {
        // Only the value 0 counts as unfinished; any other value gets the finished style.
        if (questions0.getIsFinished() == 0) {
            textView.setBackgroundResource(R.drawable.btn_as_item_unfinished_bg_selector);
            textView.setTextColor(getResources().getColor(R.color.theme_bg_color));
        } else {
            textView.setBackgroundResource(R.drawable.btn_as_item_finished_ok_bg_selector);
            textView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public void setOnItemSelectionListenr(OnItemSelectionListener listener) {
        this.itemSelectionListener = listener;
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemSelectionListener != null) {
                itemSelectionListener.onItemSelected(position);
            }
        }
    }

    class AnswerSheetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per question; an empty list gives an empty grid.
            return paperInfo.ques.size();
        }

        @Override
        public Object getItem(int position) {
            // Clicks are reported by position alone, so no item object or stable id is provided.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated only when there is no recycled view, and its holder is kept
            // in the tag; a recycled view still shows its old question, so style and text are
            // reset below every time.
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.item_answer_sheet, null);
                ViewHolder holder = new ViewHolder();
                holder.answerText = (TextView) convertView.findViewById(R.id.btn_answer_sheet_item);
                convertView.setTag(holder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            Questions curQuestions = paperInfo.ques.get(position);
            updateItemStyle(viewHolder.answerText, curQuestions);
            // Labels are 1-based: position 0 shows "1" and position 9 shows "10".
            viewHolder.answerText.setText("" + (position + 1));
            return convertView;
        }
    }

    class ViewHolder {
        TextView answerText;
    }

    public interface OnItemSelectionListener {
        public void onItemSelected(int itemIndex);
    }

    public interface OnSubmitListener {
        public void onSubmit();
    }
}
