/*
 * Runs one quiz paper on screen: it loads the paper and any saved progress in a background task,
 * shows one web page per question plus a final answer-sheet page in a ViewPager, and sends the
 * answers in a second background task. Answers come back from each page's JavaScript into the
 * shared paperInfo questions, and they are read from there when the pages are rebuilt, the answer
 * sheet is refreshed, progress is saved through QuizDao, or the paper is submitted. A Timer adds
 * one second per tick to elapsedTime; that value is saved with progress, restored on load, and
 * drawn in the title bar. The mode field records whether the user is answering, on the sheet page,
 * or viewing the slide-in sheet, and it steers the back button and the title text.
 */
package com.zenronex.ikk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.bean.quiz.PaperInfo;
import com.zenronex.ikk.bean.quiz.QuizExtraInfo;
import com.zenronex.ikk.bean.quiz.Questions;
import com.zenronex.ikk.dao.QuizDao;
import com.zenronex.ikk.paperdata.PaperFetcher;
import com.zenronex.ikk.fragment.QuizPaperItemAnswerSheet;
import com.zenronex.ikk.utils.DateUtil;
import com.zenronex.ikk.utils.DialogUtils;
import com.zenronex.ikk.utils.NetworkUtils2;
import com.zenronex.ikk.view.custom.ZenronexTitleImage;
import com.zenronex.ikk.view.custom.MyPaperWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 测试页面.所有逻辑处理都放到这里.
 *
 */
public class QuizPapersActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 执行一个测试的唯一用户ID
     */
    private long userId;
    /**
     * 测试ID
     */
    private long quizId;
    /**
     * 传入的sid
     */
    private long sessionId;
    /**
     * 课程ID
     */
    private long courseId;
    /**
     * 标题栏
     */
    private ZenronexTitleImage titleBar;
    /**
     * 标题栏返回按钮
     */
    private View breakButton;
    /**
     * 标题栏答题卡按钮
     */
    private View rightButton;
    /**
     * 题目类型带问题的HTML模板,下面为显示各类题型做准备.占位符使用{}
     */
    private String radioTemplate;
    /**
     * The multiple-choice, true/false and fill-in templates are loaded the same way as the
     * single-choice one, from assets 2, 3 and 4; a null here means the asset could not be read.
     */
    private String checkboxTemplate;
    private String judgeTemplate;
    private String blankTemplate;
    /**
     * 显示试卷的ViewPager
     */
    private ViewPager viewPager;
    /**
     * 试卷的适配器
     */
    private QuizPagerAdapter pagerAdapter;
    /**
     * 当前试卷对象
     */
    private PaperInfo paperInfo;
    /**
     * 页面跳转的Handler
     */
    private Handler handler = new Handler();
    /**
     * 当前页切换的输入法管理器
     */
    private InputMethodManager inputMethodManager;
    /**
     * 答题卡与试卷对应的Fragment
     */
    private QuizPaperItemAnswerSheet sheetPager;
    /**
     * 滑进的答题卡
     */
    private QuizPaperItemAnswerSheet answerSheet;
    /**
     * 答题模式, 默认答题模式
     */
    private int mode = 0x00;
    /**
     * 加载试卷任务,要防止重复加载
     */
    private LoadPaperTask loadTask;
    /**
     * 没网络
     */
    private View notNetworkView;
    /**
     * 重试按钮
     */
    private Button retryButton;
    /**
     * 初始的答案
     */
    private String originalAnswers;
    /**
     * 答题卡滑进与滑出动画
     */
    private Animation inAnimation;
    /**
     * Slide-out animation; its listener sets the answer sheet to GONE when it ends, because an
     * animation alone leaves the view visible.
     */
    private Animation outAnimation;
    /**
     * Created anew after each load and each failed submit; onDestroy and SubmitTask cancel it so
     * no ticks keep counting.
     */
    private Timer timer;
    /**
     * Time spent on the paper in milliseconds, which ElapsedTimerTask adds to on the Timer thread;
     * it starts from the position of the stored record, and saveRecord writes it back.
     */
    private long elapsedTime;
    /**
     * Kept so that submitPaper can cancel a request that has not finished before it starts a new
     * one.
     */
    private SubmitTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 查询输入管理器,在切换的时候强制关闭当前EditText的输入法面板
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_paper);
        // Missing extras default to 0; the same four values go to the fetch, to the submit request
        // and on to ReportPapersActivity.
        this.userId = this.getIntent().getLongExtra("uid", 0);
        this.quizId = this.getIntent().getLongExtra("qid", 0);
        this.sessionId = this.getIntent().getLongExtra("sid", 0);
        this.courseId = this.getIntent().getLongExtra("courseID", 0);
        initViews();
        bindListeners();
        // Loading starts in onCreate after the views and listeners exist, because onPostExecute
        // writes to the pager, the title bar and the answer sheet.
        loadPaper();
    }

    @Override
    protected void onDestroy() {
        // The timer is null if the paper never loaded; cancelling it stops ElapsedTimerTask from
        // posting title updates after the activity is gone.
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        titleBar = (ZenronexTitleImage) findViewById(R.id.paper_title);
        // Shows zero time until the first timer tick replaces it with the formatted elapsed time.
        titleBar.setTitle("00:00");
        titleBar.setRightBtnBackground(R.drawable.btn_answer_sheet_selector);
        // The answer-sheet button stays disabled until LoadPaperTask succeeds, since
        // toggleAnswerSheet reads paperInfo, which is null until then.
        titleBar.setRightBtnEnabled(false);
        viewPager = (ViewPager) findViewById(R.id.vp_paper_activity);
        notNetworkView = findViewById(R.id.paper_not_network);
        retryButton = (Button) findViewById(R.id.btn_not_network);
        initAnswerSheet();
    }

    /**
     * 初始化答题卡
     */
    private void initAnswerSheet() {
        answerSheet = (QuizPaperItemAnswerSheet) findViewById(R.id.answer_sheet_paper_activity);
        answerSheet
                .setOnItemSelectionListenr(new QuizPaperItemAnswerSheet.OnItemSelectionListener() {

                    @Override
                    public void onItemSelected(int index) {
                        // Picking a question on the slide-in sheet slides the sheet out and jumps
                        // the pager to that question; mode is left to onPageSelected, which sets
                        // it back to 0x00 for a question page.
                        answerSheet.startAnimation(outAnimation);
                        viewPager.setCurrentItem(index);
                    }

                });
        answerSheet.setOnSubmitListener(new QuizPaperItemAnswerSheet.OnSubmitListener() {

            @Override
            public void onSubmit() {
                submitPaper();
            }

        });
        // 创建滑动动画
        inAnimation = AnimationUtils.loadAnimation(this,
                R.anim.ia_view_change_right_in);
        outAnimation = AnimationUtils.loadAnimation(this,
                R.anim.ia_view_change_right_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                if (answerSheet != null)
                    answerSheet.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Keeps the returned views so onClick can tell the title bar buttons apart by identity.
        breakButton = titleBar.setBreakClickListener(this);
        rightButton = titleBar.setRightBtnClickL(this, 0);
        viewPager.setOnPageChangeListener(new PageChangeHandler());
        retryButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        if(v == breakButton) {
            // 如果在最后答题卡页,则返回到上一题
            if(mode == 0x01) {
                viewPager.setCurrentItem(paperInfo.ques.size() - 1);
                // 答题页打开的时候,直接关闭答题页
            } else if(mode == 0x02) {
                // Mode 0x02 means the slide-in sheet is open; closing it restores answering mode
                // and the normal title bar buttons.
                answerSheet.startAnimation(outAnimation);
                mode = 0x00;
                this.setBreakMode(false);
                // 退出试卷
            } else {
                this.exitPaper();
            }
        } else if(v == rightButton) {
            this.toggleAnswerSheet(false);
        } else if(v == retryButton) {
            loadPaper();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always goes through exitPaper, whatever the mode, so unsaved
        // answers get the save prompt.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitPaper();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 执行装载试卷任务,先取消未完成的旧任务.
     */
    private void loadPaper() {
        // An unfinished older load is cancelled, so its onPostExecute never runs and cannot
        // overwrite the paper shown by the new load.
        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadPaperTask();
        loadTask.execute(new Void[0]);

    }

    /**
     * 提交试卷
     */
    private void submitPaper() {
        // As in loadPaper, a pending submit is cancelled before a new one starts, so only one
        // result reaches onPostExecute.
        if(this.submitTask != null
                && this.submitTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.submitTask.cancel(true);
            this.submitTask = null;
        }
        this.submitTask = new SubmitTask();
        this.submitTask.execute(new Void[0]);

    }

    /**
     * 显示提交错误
     */
    private void showSubmitError(int resultCode) {
        // Result -1 makes the user refresh: current answers and time are saved as progress (state
        // 2) first, so the reload hands them to PaperFetcher with the stored record.
        if(resultCode == -1) {
            DialogUtils.showSingleButtonDialog(this, "老师刚刚修改了试题,刷新后重新提交~",
                    "刷新", new DialogUtils.ClickAction() {
                        @Override
                        public void onClick() {
                            saveRecord((byte) 2);
                            loadPaper();
                        }
                    });
        } else if(resultCode == -2) {
            // Result -2 leaves the screen without saving; the other codes only show a toast, so
            // the user stays on the paper and can retry.
            DialogUtils.showSingleButtonDialog(this, "老师取消了该次测验,哎,白做了！",
                    "确定", new DialogUtils.ClickAction() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    });
        } else if(resultCode == -87) {
            Toast.makeText(getApplicationContext(), "提交失败，课程已退购",
                    Toast.LENGTH_LONG).show();
        } else if(resultCode == -88) {
            Toast.makeText(getApplicationContext(), "提交失败，课程已被拒绝",
                    Toast.LENGTH_LONG).show();
        } else if(resultCode == -89) {
            Toast.makeText(getApplicationContext(), "提交失败，还未购买课程",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_LONG)
                    .show();

        }
    }

    /**
     * 通过所有的题目构建答案文本. 输出的文本,(题目编号+"^=^"+答案文本)$~#~$
     *
     * @param includeQuestionIndex
     *            是否包含题目编号
     */
    private String buildAnswerText(boolean includeQuestionIndex) {
        // Each question adds one entry, even an unanswered one, so entry positions match question
        // order. With QIDs 5 and 7 and answers "1" and none, the result with indices is
        // "5^=^1$~#~$7^=^$~#~$" and without them "1$~#~$$~#~$".
        StringBuilder ret = new StringBuilder();
        for(Questions question : this.paperInfo.ques) {
            if(includeQuestionIndex)
                ret.append(question.getQID() + "^=^");

            if(!TextUtils.isEmpty(question.getAnswer()))
                ret.append(question.getAnswer());
            else
                ret.append("");

            ret.append("$~#~$");
        }
        return ret.toString();
    }

    /**
     * 是否已全部加载了模板
     */
    private boolean hasTemplates() {
        // True only when all four templates hold text; LoadPaperTask uses this both to skip
        // reloading and to reject a paper it cannot render.
        return !TextUtils.isEmpty(radioTemplate) && !TextUtils.isEmpty(checkboxTemplate) && !TextUtils.isEmpty(judgeTemplate) && !TextUtils.isEmpty(blankTemplate);
    }

    /**
     * 加载模板
     */
    private String loadTemplate(byte type) {
        InputStream in = null;
        StringBuilder builder = new StringBuilder();
        try {
            in = this.getAssets().open("quiz/Template" + type + ".htm");
            byte buff[] = new byte[1024 * 4];

            // The whole file is collected as bytes before decoding, so a multi-byte UTF-8
            // character split across two 4 KB reads is still decoded correctly.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int len = 0;
            while((len = in.read(buff)) != -1) {
                bytes.write(buff, 0, len);
            }
            builder.append(new String(bytes.toByteArray(), "UTF-8"));

            in.close();
            return builder.toString();
        } catch(IOException ex) {
            ex.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch(IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached only after an IOException; a null template makes hasTemplates false and the load
        // fails.
        return null;
    }

    /**
     * 根据当前状态，保存记录。
     *
     * @param state
     *            2为保存答题进度,3为已提交
     */
    private void saveRecord(final byte state) {
        QuizDao dao = new QuizDao(this);
        QuizExtraInfo info = new QuizExtraInfo();
        // Progress records keep the answers with question IDs and keep the elapsed time in
        // position, which LoadPaperTask reads back as the starting time.
        info.setContent(buildAnswerText(true));
        info.setId(paperInfo.quiz.getQID());
        info.setKind(state);
        info.setPosition(elapsedTime);
        info.setParentId(0);
        // A submitted record (state 3) moves the elapsed time into parentId and clears position
        // and content, so a later load of this quiz starts the timer from 0.
        if(state == 3) {
            info.setParentId(this.elapsedTime);
            info.setPosition(0);
            info.setContent("");
        }
        dao.add(info);
    }

    /**
     * 退出试卷。
     */
    private void exitPaper() {
        // Only a loaded paper (result code 0) can have answers to save; otherwise the activity
        // simply closes.
        if(paperInfo != null && paperInfo.getResultCode() == 0) {
            String newAnswers = buildAnswerText(false);
            // Compared with the snapshot taken when the paper loaded, both built without question
            // IDs, so the prompt only appears if some answer changed.
            if(!newAnswers.equals(originalAnswers)) {
                DialogUtils.showNoticeDialog(this, "退出后保存当前答题记录,是否退出?",
                        "确定", new DialogUtils.ClickAction() {
                            @Override
                            public void onClick() {
                                saveRecord((byte) 2);
                                finish();
                            }
                        });
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    /**
     * 显示或隐藏答题卡
     */
    private void toggleAnswerSheet(boolean is) {
        // Visible means open: the out animation hides it when it ends. Otherwise the sheet is
        // refreshed with current answers before it slides in, and mode becomes 0x02.
        if(answerSheet.getVisibility() == View.VISIBLE) {
            answerSheet.startAnimation(outAnimation);
            mode = 0x00;
            setBreakMode(false);
        } else {
            answerSheet.setPaper(computeSheetState(), this.paperInfo);
            answerSheet.setVisibility(View.VISIBLE);
            answerSheet.startAnimation(inAnimation);
            mode = 0x02;
            setBreakMode(true);
        }
    }

    /**
     * 判断当前所有题目的答题状态，0表示部分作答，-1表示都未作答,1表示全部作答
     */
    private int computeSheetState() {
        // n stays true only if every question has an answer, and y only if none has. For answers
        // "1" and empty both turn false and the result is 0. An empty question list leaves both
        // true and returns 1.
        boolean n = true;
        boolean y = true;
        for(Questions question : this.paperInfo.ques) {
            if(TextUtils.isEmpty(question.getAnswer()))
                n = false;
            else
                y = false;
        }
        if(n) {
            return 1;
        }
        if(y) {
            return -1;
        }
        return 0;
    }

    /**
     * 在所有的题里面,找到第一个没有答案的题
     */
    private int findFirstUnansweredIndex() {
        // Used to open the paper where the user stopped; if every question is answered it lands on
        // the last question, not on the sheet page, and an empty list gives -1.
        for(int idx = 0; idx < paperInfo.ques.size(); idx++) {
            Questions question = paperInfo.ques.get(idx);
            if(TextUtils.isEmpty(question.getAnswer()))
                return idx;
        }
        return paperInfo.ques.size() - 1;
    }

    /**
     * 设置中断标示模式
     *
     * @param isBreak
     *            是否显示关闭答题卡的样式
     */
    private void setBreakMode(boolean isBreak) {
        // In a sheet mode the answer-sheet button is hidden and the back button gets the
        // close-sheet image; onClick decides from mode what that button does.
        if(isBreak) {
            titleBar.setRightBtnVisibility(View.INVISIBLE);
            titleBar.setBreakBackground(R.drawable.btn_answer_sheet_close_selector);
        } else {
            titleBar.setRightBtnVisibility(View.VISIBLE);
            titleBar.setBreakBackground(R.drawable.icon_break_bg);
        }
    }

    /**
     * 根据问题类型获取问题模板
     *
     * @param type
     *            问题类型
     * @return 问题模板
     */
    private String getTemplateByType(int type) {
        String ret = "";
        // Types 1 to 4 are single choice, multiple choice, true/false and fill-in; any other type
        // gets an empty template, and the page then shows no content.
        switch(type) {
            case 1:
                ret = radioTemplate;
                break;
            case 2:
                ret = checkboxTemplate;
                break;
            case 3:
                ret = judgeTemplate;
                break;
            case 4:
                ret = blankTemplate;
                break;
        }
        return ret;
    }

    /**
     * 构建问题的选项HTML
     *
     * @param question
     *            问题
     * @return HTML字符串
     */
    private String buildQuestionHtml(Questions question) {
        // Fill-in questions have no option list; their template carries the input itself, so
        // {Options} is replaced with an empty string.
        if(question.getType() == 4) {
            return "";
        }
        String options = "";
        if(question.getType() == 3) {
            options = this.buildJudgeOptions(question);
        } else if(question.getType() == 1) {
            options = this.buildRadioOptions(question);
        }
        else if(question.getType() == 2) {
            options = this.buildCheckboxOptions(question);
        }
        return options;
    }

    /**
     * 构建多选项HTML
     *
     * @param question
     *            问题
     * @return HTML字符串
     */
    private String buildCheckboxOptions(Questions question) {
        StringBuilder ret = new StringBuilder();
        String template = "<div class=\"check_item_n {IsChecked}\"><div class=\"wi_checkbox\" answer=\"{OptionIndex}\">{Caption}</div><div class=\"wi_main\">{Option}</div></div>";
        // The stored answer is a comma list of 1-based option numbers; each entry must equal the
        // number exactly, so "1,3" checks the first and third options.
        List<String> answers = splitAnswers(question.getAnswer());
        for(int idx = 0; idx < question.getOptions().length; idx++) {
            // Captions run from 'A' upward by option index: idx 0 gives A, idx 2 gives C.
            char caption = (char) (0x41 + idx);
            String option = question.getOptions()[idx];
            boolean isChecked = answers == null ? false : answers.contains(""
                    + (idx + 1));
            // The answer attribute holds the 1-based option number, the same numbering the stored
            // answer uses; {Option} is replaced last, so option text that contains a placeholder
            // name is not replaced again.
            ret.append(template.replace("{OptionIndex}", "" + (idx + 1))
                    .replace("{Caption}", "" + caption)
                    .replace("{IsChecked}", isChecked ? "check" : "")
                    .replace("{Option}", option));
        }
        return ret.toString();
    }

    /**
     * 将逗号分隔的字符串转成列表,为空时返回null
     *
     * @param answers
     *            逗号分隔的字符串
     */
    private List<String> splitAnswers(String answers) {
        List<String> ret = null;
        if(!TextUtils.isEmpty(answers)) {
            // No trimming is done, so a value such as "1, 3" yields " 3", which matches no option
            // number.
            ret = Arrays.asList(answers.split(","));
        }
        return ret;
    }

    /**
     * 构建单选项HTML
     *
     * @param question
     *            问题
     * @return HTML字符串
     */
    private String buildRadioOptions(Questions question) {
        StringBuilder ret = new StringBuilder();
        String template = "<div class=\"check_item_n {IsChecked}\"><div class=\"wi_radio\" answer=\"{OptionIndex}\">{Caption}</div><div class=\"wi_main\">{Option}</div></div>";
        String answer = question.getAnswer();
        boolean hasAnswer = !TextUtils.isEmpty(answer);
        for(int idx = 0; idx < question.getOptions().length; idx++) {
            char caption = (char) (0x41 + idx);
            String option = question.getOptions()[idx];
            // A single-choice answer is one 1-based number, so an answer of "2" checks the option
            // at idx 1, captioned B.
            boolean isChecked = hasAnswer ? answer.equals("" + (idx + 1))
                    : false;
            ret.append(template.replace("{OptionIndex}", "" + (idx + 1))
                    .replace("{Caption}", "" + caption)
                    .replace("{IsChecked}", isChecked ? "check" : "")
                    .replace("{Option}", option));
        }
        return ret.toString();
    }

    /**
     * 构建判断问题HTML
     *
     * @param question
     *            问题
     * @return HTML字符串
     */
    private String buildJudgeOptions(Questions question) {
        // True/false answers are fixed: "1" marks the correct item and "2" the wrong one, matching
        // the answer attributes of the two items.
        String template = "<div class=\"check_item_n {IsChecked1}\"><div class=\"wi_judge\" answer=\"1\"></div><div class=\"wi_main\">正确</div></div><div class=\"check_item_n {IsChecked2}\"><div class=\"wi_judge\" answer=\"2\"></div><div class=\"wi_main\">错误</div></div>";
        if(!TextUtils.isEmpty(question.getAnswer())) {
            String answer = question.getAnswer();
            if(answer.equals("1"))
                template = template.replace("{IsChecked1}", "check").replace(
                        "{IsChecked2}", "");
            else if(answer.equals("2"))
                template = template.replace("{IsChecked1}", "").replace(
                        "{IsChecked2}", "check");
        } else {
            template = template.replace("{IsChecked1}", "").replace(
                    "{IsChecked2}", "");
        }
        return template;
    }

    /**
     * 试卷浏览的适配器
     *
     */
    class QuizPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page after a
            // reload, so pages show the new paper and answers instead of cached views.
            if(paperInfo.ques.size() > 0)
                return POSITION_NONE;
            return super.getItemPosition(object);
        }

        /**
         * 页总数
         */
        public int getCount() {
            // One page per question plus the final answer-sheet page, so with 10 questions the
            // pages are 0 to 10 and page 10 is the sheet.
            return paperInfo.ques.size() + 1;
        }

        /**
         * 销毁分页
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 创建试卷页
         */
        public Object instantiateItem(ViewGroup container, int position) {

            // The last position builds a fresh answer-sheet page and keeps it in sheetPager, so
            // onPageSelected can refresh it when the user reaches that page.
            if(position == getCount() - 1) {
                sheetPager = new QuizPaperItemAnswerSheet(QuizPapersActivity.this);
                sheetPager
                        .setOnItemSelectionListenr(new QuizPaperItemAnswerSheet.OnItemSelectionListener() {

                            @Override
                            public void onItemSelected(int index) {
                                // Unlike the slide-in sheet, this one is a pager page, so picking
                                // a question only switches pages and needs no animation.
                                viewPager.setCurrentItem(index);
                            }

                        });
                sheetPager.setOnSubmitListener(new QuizPaperItemAnswerSheet.OnSubmitListener() {

                    @Override
                    public void onSubmit() {
                        submitPaper();
                    }

                });
                sheetPager.setPaper(computeSheetState(), paperInfo);
                container.addView(sheetPager);
                return sheetPager;
            }
            MyPaperWebView view = new MyPaperWebView(QuizPapersActivity.this);
            view.setJavaScriptCallBack(new JsCallbackHandler());
            Questions question = paperInfo.ques.get(position);
            // The page is given its index and the question count (getCount() - 1) together with
            // the question.
            view.setPaperInfo(paperInfo.quiz.getName(), position, getCount() - 1, question);
            String options = buildQuestionHtml(question);
            // Each placeholder in the template is filled in turn: the question text, an empty body
            // style, the option HTML built from the stored answer, and a style that hides the
            // explanation while answering.
            String html = getTemplateByType(question.getType()).replace(
                    "{Question}", question.getQuestion()).replace("{bodyStyle}", "").replace(
                    "{Options}", options).replace("{IsShowExplain}",
                    "display:none;");
            // The asset base URL lets relative paths in the template resolve inside the quiz asset
            // folder.
            view.loadDataWithBaseURL("file:///android_asset/quiz/baseHtm.htm",
                    html, "text/html", "utf-8", null);
            container.addView(view);
            return view;
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * 开始装载试卷任务.
     *
     *
     */
    class LoadPaperTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the background thread and read in onPostExecute; null there means the fetch
         * failed or the templates could not be loaded.
         */
        private PaperInfo fetchedPaper;

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            QuizDao dao = new QuizDao(QuizPapersActivity.this);
            // A stored record, if any, supplies the starting time now and is passed on to
            // PaperFetcher along with the IDs.
            QuizExtraInfo info = dao.find(quizId);
            if(info != null)
                elapsedTime = info.getPosition();
            fetchedPaper = PaperFetcher.fetchPaper(userId, sessionId, courseId, quizId, info);
            if(fetchedPaper != null && fetchedPaper.getResultCode() == 0) {

                // Templates load only once per activity; a retry or a refresh reuses those already
                // read.
                if(!hasTemplates()) {
                    radioTemplate = loadTemplate((byte) 1);
                    checkboxTemplate = loadTemplate((byte) 2);
                    judgeTemplate = loadTemplate((byte) 3);
                    blankTemplate = loadTemplate((byte) 4);
                }

                if(!hasTemplates()) {
                    // A paper that cannot be rendered is treated like a failed fetch, so
                    // onPostExecute reports an error instead of building empty pages.
                    fetchedPaper = null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissLoadingDialog();
            if(fetchedPaper == null) {
                // Without a network the screen stays open with the retry view shown; with a
                // network a failed fetch closes the screen.
                if(!NetworkUtils2.isNetworkAvailable(QuizPapersActivity.this)) {
                    Toast.makeText(getApplicationContext(), "获取测验数据失败",
                            Toast.LENGTH_SHORT).show();
                    notNetworkView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "获取测验数据失败。哎,有种淡淡的忧伤~",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            } else if(fetchedPaper.getResultCode() != 0) {
                // A non-zero code from the server always closes the screen; -1 and -5 get their
                // own messages and any other code gets the generic one.
                if(fetchedPaper.getResultCode() == -1) {
                    Toast.makeText(getApplicationContext(), "老师取消了该测验。哎,有种淡淡的忧伤~",
                            Toast.LENGTH_LONG).show();
                } else if(fetchedPaper.getResultCode() == -5) {
                    Toast.makeText(getApplicationContext(), "无法进入测验，您未购买相关课程。",
                            Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getApplicationContext(), "获取测验数据失败",
                            Toast.LENGTH_SHORT).show();
                }
                finish();
                return;
            }

            paperInfo = fetchedPaper;
            // Snapshot of the answers as loaded; exitPaper compares against it to decide whether
            // to ask about saving.
            originalAnswers = buildAnswerText(false);
            notNetworkView.setVisibility(View.GONE);

            // The adapter is created once; later loads only call notifyDataSetChanged, which
            // rebuilds all pages through getItemPosition.
            if(pagerAdapter == null) {
                pagerAdapter = new QuizPagerAdapter();
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            viewPager.setCurrentItem(findFirstUnansweredIndex());
            titleBar.setRightBtnEnabled(true);
            // The slide-in sheet gets the new paper here as well as in toggleAnswerSheet, so it
            // never keeps a reference to a replaced paper.
            answerSheet.setPaper(computeSheetState(), paperInfo);
            // Any earlier timer is cancelled before a new one starts, so a reload cannot leave two
            // timers adding to elapsedTime.
            if(timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // First tick after 200 ms, then one every second, each adding 1000 ms.
            timer.schedule(new ElapsedTimerTask(), 200, 1000);
            super.onPostExecute(result);
        }

    }

    class SubmitTask extends AsyncTask<Void, Void, Void> {
        int resultCode;

        @Override
        protected void onPreExecute() {
            // Time stops while the answers are being sent; onPostExecute starts a new timer only
            // if the submit fails.
            timer.cancel();
            showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            long starts = System.currentTimeMillis();
            // A TreeMap sends the parameters in sorted key order: answers, courseid, quizid, sid,
            // uid.
            TreeMap<String, String> requests = new TreeMap<String, String>();
            requests.put("uid", "" + userId);
            requests.put("courseid", "" + courseId);
            requests.put("quizid", "" + quizId);
            requests.put("sid", "" + sessionId);
            // Answers go without question IDs, one entry per question in paper order, separated by
            // "$~#~$".
            requests.put("answers", buildAnswerText(false));
            resultCode = PaperFetcher.submitAnswers(requests);
            long delta = (System.currentTimeMillis() - starts);
            // 提交至少持续2秒
            if(delta < 2000) {
                SystemClock.sleep(2000 - delta);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissLoadingDialog();
            if(resultCode == 0) {
                // A submitted record (state 3) replaces saved progress, so the quiz is not
                // reopened with the old answers, before moving on to the report screen with the
                // same IDs.
                saveRecord((byte) 3);
                finish();
                Intent intent = new Intent(QuizPapersActivity.this,
                        ReportPapersActivity.class);
                intent.putExtra("uid", userId);
                intent.putExtra("qid", quizId);
                intent.putExtra("sid", sessionId);
                intent.putExtra("courseID", courseId);
                startActivity(intent);
            } else {
                // The old timer was cancelled in onPreExecute and cannot be restarted, so a new
                // one continues from the current elapsedTime.
                timer = new Timer();
                timer.schedule(new ElapsedTimerTask(), 200, 1000);
                showSubmitError(resultCode);
            }
            super.onPostExecute(result);
        }

    }

    class JsCallbackHandler implements MyPaperWebView.JSCallBackListener {

        @Override
        public void jsCallBack(String answer, final int position) {
            // The position is the page index, which equals the question index; the answer is
            // stored on the shared question, where the sheet, saving and submitting read it.
            Questions question = paperInfo.ques.get(position);
            question.setAnswer(answer);
            boolean isNext = true;
            if(TextUtils.isEmpty(answer)) {
                question.setIsFinished(0);
                isNext = false;
            } else {
                question.setIsFinished(1);
            }
            // Multiple-choice and fill-in questions never move on by themselves, because the user
            // may still add choices or text; only a single-choice or true/false question with a
            // non-empty answer does.
            if(question.getType() == 2 || question.getType() == 4)
                isNext = false;
            if(position + 1 < paperInfo.ques.size() + 1) {
                if(isNext) {
                    // 稍作延时再跳到下一题
                    SystemClock.sleep(50);
                    // The page change is posted through the Handler made on the main thread, so
                    // the ViewPager is only changed on that thread; from the last question this
                    // moves to the answer-sheet page.
                    handler.post(new Runnable() {

                        public void run() {
                            viewPager.setCurrentItem(position + 1);
                        }
                    });
                }
            }
        }
    }

    /**
     * 每一页切换,隐藏当前焦点的输入法
     *
     */
    class PageChangeHandler extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int index) {
            super.onPageSelected(index);
            // The sheet page index equals the question count; it is refreshed on arrival because
            // answers may have changed since it was built.
            if(index == paperInfo.ques.size() && sheetPager != null) {
                sheetPager.setPaper(computeSheetState(), paperInfo);
                mode = 0x01;
                setBreakMode(true);
            } else {
                mode = 0x00;
                setBreakMode(false);
            }
            // Any open keyboard, such as one left by a fill-in question, is closed so it does not
            // stay over the next page.
            if(getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * 计时任务,每秒累加一次用时并刷新标题
     *
     */
    class ElapsedTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread, so only the counter changes here; the title is updated in
            // the Runnable posted to the main thread.
            elapsedTime += 1000;
            handler.post(new Runnable() {

                public void run() {
                    // In either sheet mode the title shows the answer-sheet label, not the time;
                    // counting continues and the time comes back on the next tick after mode
                    // returns to 0x00.
                    if(mode != 0x00) {
                        titleBar.setTitle("答题卡");
                    } else {
                        String dateStr = DateUtil.formatDate(elapsedTime,
                                getString(R.string.quiz_paper_use_time_pattern));
                        titleBar.setTitle(dateStr);
                    }

                }
            });

        }

    }
}
