package com.zenronex.ikk.activity;

/**
 * 抽奖网页的js接口对象（名称 h5Lottery）
 */
class LotteryJsInterface {

    private LotteryActivity activity;

    LotteryJsInterface(LotteryActivity activity) {
        this.activity = activity;
    }
}
