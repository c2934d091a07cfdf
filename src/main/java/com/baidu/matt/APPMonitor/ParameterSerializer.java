package com.baidu.matt.APPMonitor;

import java.util.Arrays;

/**
 * 默认序列化：数组按元素展开，其它取 String.valueOf
 */
class ParameterSerializer implements IParameterSerializer {

    @Override
    public String serialize(Object value) {
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        return String.valueOf(value);
    }
}
