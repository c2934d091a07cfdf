package com.zenretec.capsule.event.file;

/**
 * 离线文件被删除后经EventBus发出，离线页据此刷新
 */
public class ActionFileRemoveEvent {
}
