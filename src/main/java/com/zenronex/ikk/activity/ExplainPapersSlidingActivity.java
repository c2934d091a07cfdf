package com.zenronex.ikk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseActivity;
import com.zenronex.ikk.bean.quiz.PaperInfo;
import com.zenronex.ikk.fragment.ExplainActivityRightFragment;
import com.zenronex.ikk.fragment.ExplainViewPageFragment;
import com.zenronex.ikk.fragment.QuizPaperItemAnswerSheet;

/**
 * 试卷解析：中间为逐题解析，右侧滑出菜单（返回报告、重新测验），答题卡可跳到指定题目
 *
 * 启动参数由 ReportPapersActivity 给出：paperInfo、isExplainWrong、curentIndex。
 * 选择重新测验时返回 RESULT_OK 且 action=1。
 */
public class ExplainPapersSlidingActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private ExplainViewPageFragment explainFragment;
    private ExplainActivityRightFragment menuFragment;
    private QuizPaperItemAnswerSheet answerSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain_papers);
        drawerLayout = (DrawerLayout) findViewById(R.id.explain_drawer);

        if (savedInstanceState != null) {
            // 重建时沿用恢复的页面，不再叠加新的
            explainFragment = (ExplainViewPageFragment) getSupportFragmentManager().findFragmentById(R.id.explain_content);
            menuFragment = (ExplainActivityRightFragment) getSupportFragmentManager().findFragmentById(R.id.explain_menu);
        } else {
            explainFragment = new ExplainViewPageFragment(this);
            menuFragment = new ExplainActivityRightFragment(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.explain_content, explainFragment)
                    .add(R.id.explain_menu, menuFragment)
                    .commit();
        }

        answerSheet = (QuizPaperItemAnswerSheet) findViewById(R.id.explain_answer_sheet);
        answerSheet.findViewById(R.id.btn_submit_paper).setVisibility(View.GONE);
        answerSheet.setOnItemSelectionListenr(new QuizPaperItemAnswerSheet.OnItemSelectionListener() {
            @Override
            public void onItemSelected(int itemIndex) {
                answerSheet.setVisibility(View.GONE);
                // 与答题卡页面返回的结果相同：action=1 跳到第page题
                Intent data = new Intent();
                data.putExtra("action", 1);
                data.putExtra("page", itemIndex);
                explainFragment.onActivityResult(1000, RESULT_OK, data);
            }
        });
    }

    /**
     * 解析加载完成后显示试卷名称
     */
    public void showPaperName(String quizName) {
        menuFragment.setTitle(quizName);
    }

    public void openAnswerSheet(PaperInfo paperInfo) {
        if (paperInfo == null) {
            return;
        }
        answerSheet.setPaper(paperInfo.noAnswerCnt, paperInfo);
        answerSheet.setVisibility(View.VISIBLE);
    }

    /**
     * 重新测验：告诉报告页清除记录重新答题
     */
    public void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("action", 1);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (answerSheet.getVisibility() == View.VISIBLE) {
            answerSheet.setVisibility(View.GONE);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }
}
