package com.zenronex.ikk.activity.abase;

/**
 * 列表页parseData解析出的一页数据，基类取其中的列表显示
 */
public interface ParsedResult extends ListEntity {
}
