/*
 * Defines the callbacks a course detail screen offers to whatever drives it: showing classes,
 * coursewares, quizzes and vote counts, loading and error states, and navigation. getDetailManager
 * gives callers the shared CourseDetailManager.
 */
package com.zenronex.ikk.activity.course;

import android.view.View;

import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.CoursewareInfo;
import com.zenronex.ikk.bean.quiz.QuizInfo;

import java.util.ArrayList;
import java.util.List;

public interface CourseView {
    void showVoteCount(int count);
    void openCourseware(String url, View progressView);
    void showCoursewares(ArrayList<CoursewareInfo> cs);
    void showClasses(List<ClassInfo> list);
    boolean canEnterClass(ClassInfo classInfo);
    CourseDetailManager getDetailManager();
    void showQuizzes(ArrayList<QuizInfo> qs);
    void refreshView();
    void showLoading();
    void openNotes();
    void openQuestions();
    void showLoadError();
}
