/*
 * Voting details attached to an Order, held as public fields with no accessors or checks.
 */
package com.evrira.doyao.skeleton.bean.order;

import java.io.Serializable;

/**
 * 订单投票信息
 */
public class OrderVoteInfo implements Serializable {

    public String voter_name;

    /** 是否匿名评价*/
    public int is_anoy;

    public String voter_avatar;

    public int appraise;

    public String vote_text;

    public long vote_time;
}
