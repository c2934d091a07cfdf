package com.zenronex.ikk.model;

/** 播放页的视频来源 */
public class VideoSource {
}
