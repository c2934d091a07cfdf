// Stand-in for the Gensee live SDK's vote question (com.gensee.vote.VoteQuestion): a "single",
// "multi" or "text" question with its answers.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VoteQuestion {
    private String m_strText;
    private String m_strType;
    private String m_strAnwser;
    private List<VoteAnswer> m_answers = new ArrayList<VoteAnswer>();
    private long[] m_users = new long[0];

    public String getM_strText() {
        return m_strText;
    }

    public String getM_strType() {
        return m_strType;
    }

    public void setM_strType(String type) {
        m_strType = type;
    }

    public String getM_strAnwser() {
        return m_strAnwser;
    }

    public void setM_strAnwser(String answer) {
        m_strAnwser = answer;
    }

    /** The members who answered. */
    public long[] getM_users() {
        return m_users;
    }

    public void setM_users(long[] users) {
        m_users = users;
    }

    /** A text question has an answer when its text isn't empty, a choice when one is chosen. */
    public boolean haveAnswer() {
        if ("text".equals(m_strType)) {
            return m_strAnwser != null && m_strAnwser.trim().length() > 0;
        }
        for (VoteAnswer answer : m_answers) {
            if (answer.isM_bChoose()) {
                return true;
            }
        }
        return false;
    }

    public List<VoteAnswer> getM_answers() {
        return m_answers;
    }

    public void setM_answers(List<VoteAnswer> answers) {
        m_answers = answers;
    }
}
