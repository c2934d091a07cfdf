package com.baidu.matt.APPMonitor;

/**
 * 把被监控方法的参数转成上报文本
 */
public interface IParameterSerializer {

    String serialize(Object value);
}
