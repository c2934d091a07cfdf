package com.zenronex.ikk.api.request;

/** 收藏接口，见ServiceApi.sendCollect */
public class CollectApi extends ServiceApi {
}
