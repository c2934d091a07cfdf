// Stand-in for the Gensee live SDK's vote question (com.gensee.vote.VoteQuestion): a "single",
// "multi" or "text" question with its answers.
package com.gensee.vote;

import java.util.ArrayList;
import java.util.List;

public class VoteQuestion {
    private String m_strId;
    private String m_strText;
    private String m_strType;
    private String m_strAnswer;
    private List<VoteAnswer> m_answers = new ArrayList<VoteAnswer>();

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

    public String getM_strType() {
        return m_strType;
    }

    public void setM_strType(String type) {
        m_strType = type;
    }

    public String getM_strAnswer() {
        return m_strAnswer;
    }

    public void setM_strAnswer(String answer) {
        m_strAnswer = answer;
    }

    public List<VoteAnswer> getM_answers() {
        return m_answers;
    }

    public void setM_answers(List<VoteAnswer> answers) {
        m_answers = answers;
    }
}
