package com.zenronex.ikk.activity.abase;

import android.content.Context;

/**
 * 列表页getListAdapter返回的适配器：元素不限类型
 */
public abstract class RecycleAdapter extends BaseRecyclerAdapter<Object> {

    public RecycleAdapter(Context context) {
        super(context);
    }

    /**
     * 清空数据并刷新
     */
    public void clear() {
        clearData();
    }
}
