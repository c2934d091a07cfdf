/*
 * Shows a quiz paper's questions one per page in a ViewPager of web views, with each page
 * rendering the question, its options, the user's answer, the correct answer and the explanation.
 * onCreateView starts LoadPaperTask. In the background, that task reads the paper, the start page
 * and a wrong-only flag from the host activity's intent, builds a filtered copy when needed, and
 * loads four HTML templates from assets; onPostExecute then attaches PaperPagerAdapter. The
 * adapter, the page listener and the first/last-page checks all go through getCurrentPaper, which
 * picks the full or the filtered paper. A jump from the answer sheet switches back to the full
 * paper.
 */
package com.zenronex.ikk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.ExplainPapersSlidingActivity;
import com.zenronex.ikk.activity.abase.BaseFragment;
import com.zenronex.ikk.bean.quiz.PaperInfo;
import com.zenronex.ikk.bean.quiz.Questions;
import com.zenronex.ikk.view.custom.ZenronexTitleImage;
import com.zenronex.ikk.view.custom.MyPaperWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ExplainViewPageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Page to show once the adapter is attached; it is read from the intent and then kept equal to
     * the selected page.
     */
    private int currentIndex = 0;
    private ExplainPapersSlidingActivity activity;

    /**
     * The filtered paper is shown only while this is true and filteredPaperInfo is set.
     */
    private boolean explainWrong;
    private PaperInfo paperInfo;
    /**
     * Copy of paperInfo with its own question list; null until buildFilteredPaper runs, and
     * cleared again by an answer-sheet jump.
     */
    private PaperInfo filteredPaperInfo;
    /**
     * HTML page templates for question types 1 to 4, read from the assets by the load task.
     */
    private String template1, template2, template3, template4;
    private ViewPager vpPage;
    private LoadPaperTask loadTask;
    /**
     * Receives (position, page count) after loading and on each page change.
     */
    private SelectionCallback selectionCallback;
    private PaperPagerAdapter adapter;

    private ZenronexTitleImage titleView;
    private View breakBtnView;
    private View rightBtn;

    public ExplainViewPageFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public ExplainViewPageFragment(ExplainPapersSlidingActivity act) {
        activity = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The reference is resolved before startLoadTask, because the task reads the intent and
        // the assets through it.
        if (activity == null && getActivity() instanceof ExplainPapersSlidingActivity) {
            activity = (ExplainPapersSlidingActivity) getActivity();
        }
        View view = inflater.inflate(R.layout.activity_paper, null);
        setUpView(view);
        bindListeners();
        startLoadTask();
        return view;
    }

    private void setUpView(View view) {
        titleView = (ZenronexTitleImage) view.findViewById(R.id.paper_title);
        titleView.setTitle("题目解析");
        titleView.setRightBtnBackground(R.drawable.btn_answer_sheet_selector);
        // Kept disabled until onPostExecute has a paper, since onClick hands paperInfo to the
        // answer sheet.
        titleView.setRightBtnEnabled(false);

        vpPage = (ViewPager) view.findViewById(R.id.vp_paper_activity);
    }

    private void bindListeners() {
        // The returned views are kept so that onClick can tell the two title buttons apart by
        // identity.
        breakBtnView = titleView.setBreakClickListener(this);
        rightBtn = titleView.setRightBtnClickL(this, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == breakBtnView)
            activity.finish();
        else if (v == rightBtn){
            // The answer sheet always gets the full paper, even while only wrong questions are
            // shown.
            activity.openAnswerSheet(paperInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode -1 为 RESULT_OK
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getIntExtra("action", -1) == 1) {
                int page = data.getIntExtra("page", 0);
                // The page is checked against the full paper's question count.
                if (page >= 0 && page < paperInfo.ques.size()) {
                    // Leaving the wrong-only view first makes the index refer to the full paper;
                    // notifyDataSetChanged rebuilds every page because getItemPosition returns
                    // POSITION_NONE.
                    if (filteredPaperInfo != null) {
                        filteredPaperInfo = null;
                        explainWrong = false;
                        vpPage.getAdapter().notifyDataSetChanged();
                    }
                    vpPage.setCurrentItem(page);
                }
            }
        }
    }

    private void startLoadTask() {
        // An earlier task that has not finished is cancelled before the new one starts.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadPaperTask();
        loadTask.execute();
    }

    private void buildFilteredPaper() {
        PaperInfo paper = null;
        try {
            paper = (PaperInfo) paperInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The copy gets its own ArrayList, so the removals below act on that list and not on
        // paperInfo.ques.
        ArrayList<Questions> questions = new ArrayList<Questions>();
        questions.addAll(paperInfo.ques);
        paper.ques = questions;
        if (explainWrong) {
            Iterator<Questions> it = paper.ques.iterator();
            while (it.hasNext()) {
                Questions questions2 = it.next();
                // Values 1 and 0 are shown as answered correctly and as unanswered, so only other
                // values remain; with values 1,0,2,1,2, two questions remain and totalCnt becomes
                // 2.
                if (questions2.getIsCorrect() == 1 || questions2.getIsCorrect() == 0) {
                    it.remove();
                }
            }
            paper.totalCnt = paper.ques.size();
        }
        filteredPaperInfo = paper;
    }

    private PaperInfo getCurrentPaper() {
        // The full paper is used unless the wrong-only flag is set and the filtered copy exists.
        return (explainWrong && filteredPaperInfo != null) ? filteredPaperInfo
                : paperInfo;
    }

    private boolean hasTemplates() {
        return !TextUtils.isEmpty(template1) && !TextUtils.isEmpty(template1)
                && !TextUtils.isEmpty(template1)
                && !TextUtils.isEmpty(template1);
    }

    /**
     * Reads the asset quiz/Template<tplType>.htm in 4 KB chunks, decoding each chunk as UTF-8; on
     * IOException it returns null.
     */
    private String readTemplate(byte tplType) {
        InputStream in = null;
        StringBuilder sb = new StringBuilder();
        final int bufLen = 1024 * 4;
        try {
            in = activity.getAssets().open(
                    "quiz/Template" + tplType + ".htm");
            byte[] buf = new byte[bufLen];
            int readCnt = 0;

            while ((readCnt = in.read(buf)) != -1) {
                sb.append(new String(buf, 0, readCnt, "UTF-8"));
            }
            in.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds the user's-answer span. For judge questions it shows √ or X from the answer text; for
     * choice questions it shows the letters without commas, so "A,C" becomes "AC"; for short
     * answers it shows the raw text or a placeholder. Any other type keeps the unfilled template.
     */
    private String buildYouAnswerHtml(Questions questions) {
        String template = "<span>， 您的答案<i class=\"{YouAnswerIsCorrect}\">{YouAnswer}</i></span>";
        String html = template;
        if (questions.getType() == 3) { // 判断
            if (questions.getMyAnswer().contains("正确"))
                html = template.replace("{YouAnswer}", " √ ");
            else if (questions.getMyAnswer().contains("错误"))
                html = template.replace("{YouAnswer}", " X ");
            else
                html = "";
        } else if (questions.getType() == 1 || questions.getType() == 2) { // 单选、多选
            if (!TextUtils.isEmpty(questions.getMyAnswer()))
                html = template.replace("{YouAnswer}", questions.getMyAnswer()
                        .replaceAll(",", ""));
            else
                html = "";
        } else if (questions.getType() == 4) { // 简答
            html = !TextUtils.isEmpty(questions.getStudentAnswer()) ? questions
                    .getStudentAnswer() : "未作答。";
        }
        return html;
    }

    // 正确答案
    private String buildCorrectAnswerHtml(Questions questions) {
        // Types outside 1 to 4 keep the default text, and short answers get an empty string; judge
        // and choice questions without a usable correct answer get a placeholder span.
        String template = "<span>正确答案<i class=\"t_r\">{CorrectAnswer}</i></span>";
        String html = "老师未设置正确答案";
        if (questions.getType() == 3) { // 判断
            if (questions.getCorrectAnswer().contains("正确"))
                html = template.replace("{CorrectAnswer}", " √ ");
            else if (questions.getCorrectAnswer().contains("错误"))
                html = template.replace("{CorrectAnswer}", " X ");
            else
                html = "<span><i class=\"t_r\">{CorrectAnswer}</i></span>".replace("{CorrectAnswer}", "老师未设置正确答案");
        } else if (questions.getType() == 1 || questions.getType() == 2) { // 单选、多选
            if (!TextUtils.isEmpty(questions.getCorrectAnswer()))
                html = template.replace("{CorrectAnswer}", questions
                        .getCorrectAnswer().replaceAll(",", ""));
            else
                html = "<span><i class=\"t_r\">{CorrectAnswer}</i></span>".replace("{CorrectAnswer}", "老师未设置正确答案");
        } else if (questions.getType() == 4) { // 简答
            html = "";
        }
        return html;
    }

    /**
     * Types outside 1 to 4 get an empty string.
     */
    private String getTemplate(int type) {
        String template = "";
        switch (type) {
            case 1:
                template = template1;
                break;
            case 2:
                template = template2;
                break;
            case 3:
                template = template3;
                break;
            case 4:
                template = template4;
                break;
        }
        return template;
    }

    /**
     * Type 4 has no options and type 3 gets the two judge options; every other type goes to the
     * choice builder.
     */
    private String buildOptionsHtml(Questions questions) {
        String options = "";
        if (questions.getType() == 4) { // 简答题
            options = "";
        } else if (questions.getType() == 3) { // 是/非判断
            options = buildJudgeOptions(questions);
        } else { // 单选/多选
            options = buildChoiceOptions(questions);
        }
        return options;
    }

    /**
     * Marks the option whose text matches the correct answer, using the user's own answer when no
     * correct answer is set; if neither text matches, both placeholders stay in the markup.
     */
    private String buildJudgeOptions(Questions questions) {
        String optionT = "<div class=\"check_item_n {OptionTrue}\"><div class=\"wi_judge\" answer=\"1\"></div><div class=\"wi_main\">正确</div></div><div class=\"check_item_n {OptionFalse}\"><div class=\"wi_judge\" answer=\"2\"></div><div class=\"wi_main\">错误</div></div>";
        String options = optionT;
        String answer = questions.getCorrectAnswer();
        if (TextUtils.isEmpty(answer)) {
            // 老师未设置正确答案时使用本人答案
            answer = questions.getMyAnswer();
        }
        if (answer.contains("正确"))
            options = optionT.replace("{OptionTrue}", "check").replace(
                    "{OptionFalse}", "");
        else if (answer.contains("错误"))
            options = optionT.replace("{OptionFalse}", "check").replace(
                    "{OptionTrue}", "");

        return options;
    }

    /**
     * Emits one block per option with the captions A, B, C and so on and a 1-based answer index;
     * the third option, for example, gets caption 'C' and answer="3".
     */
    private String buildChoiceOptions(Questions questions) {
        String optionT = "";
        StringBuilder options = new StringBuilder();
        if (questions.getType() == 1) // 单选
            optionT = "<div class=\"check_item_n {IsCorrect}\"><div class=\"wi_radio\" answer=\"{OptionIndex}\">{Caption}</div><div class=\"wi_main\">{Option}</div></div>";
        else if (questions.getType() == 2) // 多选
            optionT = "<div class=\"check_item_n {IsCorrect}\"><div class=\"wi_checkbox\" answer=\"{OptionIndex}\">{Caption}</div><div class=\"wi_main\">{Option}</div></div>";
        for (int i = 0; i < questions.getOptions().length; i++) {
            char caption = (char) ('A' + i);
            String isCorrect = "";
            if (questions.getType() == 1) // 单选
                isCorrect = getChoiceOptionClass(questions, i);
            else if (questions.getType() == 2) // 多选
                isCorrect = getMultiOptionClass(questions, i);

            options.append(optionT
                    .replace("{OptionIndex}", (i + 1) + "")
                    .replace("{IsCorrect}", isCorrect)
                    .replace("{Caption}", caption + "")
                    .replace("{Option}", questions.getOptions()[i]));
        }

        return options.toString();
    }

    /**
     * getAnswer holds the 1-based index of the correct option as text, and that option gets
     * "check"; the student's other choice gets "state_wrong", or "check" when no correct answer
     * text is set.
     */
    private String getChoiceOptionClass(Questions questions, int index) {
        String cls = "";
        String correctAnswer = questions.getAnswer();
        if (correctAnswer.equals((index + 1) + "")) {
            cls = "check";
        } else if (questions.getStudentAnswer().equals((index + 1) + "")) {
            cls = TextUtils.isEmpty(questions.getCorrectAnswer()) ? "check" : "state_wrong";
        }
        return cls;
    }

    /**
     * The answer strings are read as '0'/'1' flags, with the last character standing for the first
     * option: for "0101", index 0 reads '1' and gets check, and index 1 reads '0'. Each string
     * must be at least as long as the option count, or charAt throws.
     */
    private String getMultiOptionClass(Questions questions, int index) {
        String cls = "";
        char c = questions.getAnswer().charAt(
                questions.getAnswer().length() - index - 1);
        if (c == '1') {
            cls = "check";
        } else if (questions.getStudentAnswer().charAt(
                questions.getStudentAnswer().length() - index - 1) == '1') {
            cls = TextUtils.isEmpty(questions.getCorrectAnswer()) ? "check"
                    : "state_wrong";
        }
        return cls;
    }

    public boolean isFirstPage() {
        return vpPage.getCurrentItem() == 0;
    }

    /**
     * Compared against the paper on display, which may be the filtered one.
     */
    public boolean isLastPage() {
        return vpPage.getCurrentItem() == getCurrentPaper().ques.size() - 1;
    }

    // 设置翻页回调
    public void setPageListener(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    class LoadPaperTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showWaitDialog();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Without an activity there is no intent, so paperInfo stays as it was and
            // onPostExecute reports failure if it is still null.
            if (activity == null) {
                return null;
            }
            Intent i = activity.getIntent();
            if (i == null) {
                Toast.makeText(activity, "解析数据失败", Toast.LENGTH_SHORT)
                        .show();
                return null;
            }
            // These extra keys must match the ones the launching code puts in the intent.
            Parcelable p = i.getParcelableExtra("paperInfo");

            paperInfo = (PaperInfo) p;
            currentIndex = i.getIntExtra("curentIndex", 0);
            explainWrong = i.getBooleanExtra("isExplainWrong", false);

            if (paperInfo == null)
                return null;
            // The filtered copy has to exist before the adapter first counts the pages.
            if (explainWrong) {
                buildFilteredPaper();
            }
            // Templates are read only when the check fails, so a reload reuses those already read.
            if (!hasTemplates()) {
                template1 = readTemplate((byte) 1);
                template2 = readTemplate((byte) 2);
                template3 = readTemplate((byte) 3);
                template4 = readTemplate((byte) 4);
            }

            // 如果模板装载失败则认为不可用
            if (!hasTemplates()) {
                // Clearing the paper makes onPostExecute show the failure toast instead of
                // building pages.
                paperInfo = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            hideWaitDialog();

            if (paperInfo == null) {
                Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // The first load attaches the adapter and the listener, then selects the start page;
            // setCurrentItem comes after setAdapter so the pager has a page count. Later loads
            // only refresh the pages.
            if (adapter == null) { // 未绑定过适配器
                adapter = new PaperPagerAdapter();
                vpPage.setAdapter(adapter);
                vpPage.setOnPageChangeListener(new PageSelectListener());
                vpPage.setCurrentItem(currentIndex);
            } else {
                adapter.notifyDataSetChanged();
            }
            activity.showPaperName(paperInfo.quiz.getName());

            if (selectionCallback != null) {
                // Reports the start page and the page count to the callback once loading ends.
                selectionCallback.onSelectionChanged(currentIndex, getCurrentPaper().ques.size());
            }
            // From here on, a paper is available for the answer sheet.
            titleView.setRightBtnEnabled(true);

            super.onPostExecute(result);
        }
    }

    /**
     * 页面切换控制
     */
    class PageSelectListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Keeps currentIndex equal to the page on screen.
            currentIndex = position;

            if (paperInfo != null && selectionCallback != null) {
                selectionCallback.onSelectionChanged(position,
                        getCurrentPaper().ques.size());
            }
        }
    }

    class PaperPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getCurrentPaper().ques.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object content) {
            return view == content;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild on notifyDataSetChanged, which switching
            // between the full and filtered paper relies on, since page contents can change while
            // the count stays the same.
            return (getCurrentPaper().ques.size() > 0 ? POSITION_NONE
                    : super.getItemPosition(object));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new web view, which destroyItem later removes from the container.
            MyPaperWebView webView = new MyPaperWebView(activity, false);
            Questions questions = getCurrentPaper().ques.get(position);
            webView.setPaperInfo(getCurrentPaper().quiz.getName(),
                    position, getCount(), null);
            String optionsHtml = buildOptionsHtml(questions);
            String correctAnswerHtml = buildCorrectAnswerHtml(questions);
            String youAnswerHtml = buildYouAnswerHtml(questions);

            // The order of replacements matters: {YouAnswer} is filled before {YouAnswerIsCorrect}
            // because the inserted answer span itself contains {YouAnswerIsCorrect}. The class
            // becomes t_r when the value is 1 and t_w otherwise.
            webView.loadDataWithBaseURL(
                    "file:///android_asset/quiz/baseHtm.htm",
                    getTemplate((int) questions.getType())
                            .replace("{bodyStyle}", "state-2")
                            .replace("{Question}", questions.getQuestion())
                            .replace("{Options}", optionsHtml)
                            .replace("{IsShowExplain}", "display:block;")
                            .replace(
                                    "{IsCorrect}",
                                    (questions.getIsCorrect() == 0 ? "未作答。"
                                            : (questions.getIsCorrect() == 1 ? "回答正确。"
                                            : "回答错误。")))
                            .replace("{CorrectAnswer}", correctAnswerHtml)
                            .replace("{YouAnswer}", youAnswerHtml)
                            .replace(
                                    "{YouAnswerIsCorrect}",
                                    (questions.getIsCorrect() == 1 ? "t_r"
                                            : "t_w"))
                            .replace("{Explain}", questions.getExplain()),
                    "text/html", "utf-8", null);
            container.addView(webView);
            return webView;
        }
    }

}
