/*
 * Generic home-screen module holding a type code, free-form extra data and a list of items.
 */
package com.zenronex.ikk.bean.home;

import java.util.List;

public class HomeModule<T> {
    public int type;// 模块类型
    public Object extra;// 其他信息
    public List<T> datas;// 数据

    @Override
    public String toString() {
        return "HomeModule [type=" + type + ", datas=" + datas + "]";
    }
}
