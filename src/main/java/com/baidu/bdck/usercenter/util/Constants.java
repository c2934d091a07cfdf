/*
 * Shared constants: upload image width and height in pixels, an upload size limit, a new-message
 * key string, and a private image-pick request code.
 */
package com.baidu.bdck.usercenter.util;

public class Constants {

    /**
     * 上传图片的宽、高（单位为像素）
     */
    public static final int UPLOAD_IMAGE_WIDTH = 160;
    public static final int UPLOAD_IMAGE_HEIGHT = 160;
    public static final int UPLOAD_IMAGE_MAX_SIZE = 104857;
    /**
     * 新消息
     */
    public static final String RECEIVE_NEW_MSG = "receive_new_msg";
    /**
     * 选择照片相关定义
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
}
