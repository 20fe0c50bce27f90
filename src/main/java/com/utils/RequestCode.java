/*
 * Holds int request codes from 288 to 297 and 304 as compile-time constants. Each value is
 * distinct, so a code handed back with a result points to one request.
 */
package com.utils;

/**
 * 权限申请请求码
 */
public class RequestCode {

    /**
     * 聊天
     */
    public static final int REQUEST_CODE_CHAT = 288;
    /**
     * 相机
     */
    public static final int REQUEST_CODE_CAMERA = 289;

    /**
     * 基础权限
     */
    public static final int REQUEST_CODE_MUST = 290;

    /**
     * 存储
     */
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE = 291;

    /**
     * 录音
     */
    public static final int REQUEST_CODE_ASK_RECORD_AUDIO = 292;
    public static final int REQUEST_CODE_ASK_AR = 293;
    public static final int REQUEST_CODE_ASK_ALL = 294;
    /**
     * 拍照
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 295;
    /**
     * These values run on from 295 without gaps, and 298 to 303 go unused before the pay code.
     */
    public static final int REQUEST_CODE_PICK_PHOTO = 296;
    public static final int REQUEST_CODE_CUT_PHOTO = 297;

    /**
     * 支付
     */
    public static final int REQUEST_CODE_PAY = 304;//支付相关

}
