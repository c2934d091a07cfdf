// Stand-in for the Gensee live SDK's vote (com.gensee.vote.VoteGroup): its questions and state.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VoteGroup {
    private String m_strId;
    private String m_strText;
    private boolean m_bForce;
    private boolean m_bPublishResult;
    private boolean m_bDeadline;
    private List<VoteQuestion> m_questions = new ArrayList<VoteQuestion>();

    public String getM_strId() {
        return m_strId;
    }

    public void setM_strId(String id) {
        m_strId = id;
    }

    public String getM_strText() {
        return m_strText;
    }

    public void setM_strText(String text) {
        m_strText = text;
    }

    public boolean isM_bForce() {
        return m_bForce;
    }

    public boolean isM_bPublishResult() {
        return m_bPublishResult;
    }

    public boolean isM_bDeadline() {
        return m_bDeadline;
    }

    /** True when at least one question has an answer. */
    public boolean haveAnswer() {
        for (VoteQuestion question : m_questions) {
            if (question.haveAnswer()) {
                return true;
            }
        }
        return false;
    }

    public List<VoteQuestion> getM_questions() {
        return m_questions;
    }

    public void setM_questions(List<VoteQuestion> questions) {
        m_questions = questions;
    }
}
