// Stand-in for the Gensee live SDK's vote answer (com.gensee.vote.VoteAnswer).
package com.gensee.vote;

public class VoteAnswer {
    private String m_strText;
    private boolean m_bCorrect;
    private boolean m_bChoose;
    private long[] m_users = new long[0];

    /** The members who chose this answer. */
    public long[] getM_users() {
        return m_users;
    }

    public void setM_users(long[] users) {
        m_users = users;
    }

    public String getM_strText() {
        return m_strText;
    }

    public void setM_strText(String text) {
        m_strText = text;
    }

    public boolean isM_bCorrect() {
        return m_bCorrect;
    }

    public boolean isM_bChoose() {
        return m_bChoose;
    }

    public void setM_bChoose(boolean choose) {
        m_bChoose = choose;
    }
}
