/*
 * Lazily built singleton holding server endpoint URLs. Each field starts as a path and is prefixed
 * with the base URL by setBaseUrl, which the constructor calls with UserModule.baseUrl.
 * UserModule.baseUrl must therefore be set before the first getInstance. If it is null, Java
 * string concatenation yields fields such as "null/shopWs/v2/account/shopLogin".
 */
package com.baidu.bdck.usercenter.util;

import com.baidu.bdck.usercenter.UserModule;

public class UrlCommand {

    private static UrlCommand urlCommand;

    //头地址
    public String BASE_URL;
    //注册
    public String POST_REGISTER = "/shopWs/v3/account/shopRegister";
    //登陆
    public String POST_LOGIN = "/shopWs/v2/account/shopLogin";
    //图片上传地址
    public String POST_IMG_UPLOAD_URL = "/shopWs/uploadfile/commonUpload";
    //发送短信验证码地址
    public String POST_SEND_SMS_VERIF_URL = "/shopWs/sys/sms/sendCodeMsg";
    //个人信息修改
    public String POST_ACCOUNT_MODIFY = "/shopWs/account/edit";
    //个人头像上传
    public String POST_UPDATE_ACCOUNT_PHOTO = "/shopWs/account/headPhoto";
    //签到
    public String POST_ACCOUNT_SIGN = "/shopWs/shop/sign/add";
    //版本检查 --需要加包名
    public String GET_VERSION_CHECK = "/shopWs/version/upgrade/";
    //游戏配置
    public String GET_GAME_CONFIG = "/shopWs/discount/game/configure";
    //个人签名
    public String POST_UPDATE_SIGNATURE = "/shopWs/account/signature";
    //手机号验证接口
    public String POST_PERSONAL_SECURITY_DEGREE_PHONE_CHECK = "/shopWs/shop/userbase/checkPhone";
    //邮箱验证接口
    public String POST_PERSONAL_SECURITY_DEGREE_EMAIL = "/shopWs/shop/checkEmail";
    //反馈接口
    public String POST_FEEDBACK = "/shopWs/feedback/save";

    //POST
    public String POST_RETRIEVE_PWD_BY_EMAIL = "/shopWs/account/email/%s";
    //POST
    public String POST_SUBMIT_PHONE_AND_CODE = "/shopWs/account/checkFindPwd/%1$s/%2$s";
    //POST
    public String POST_SUBMIT_RESET_PWD = "/shopWs/account/modifyPwd";


    private UrlCommand(String baseUrl) {
        setBaseUrl(baseUrl);
    }

    public static UrlCommand getInstance() {
        if (urlCommand == null) {
            // The base URL is captured only here; later changes to UserModule.baseUrl do not reach
            // an existing instance.
            urlCommand = new UrlCommand(UserModule.baseUrl);
        }
        return urlCommand;
    }


    /**
     * Each call prepends baseUrl to the fields' current values, not to the original paths. With
     * base B, POST_LOGIN becomes B + "/shopWs/v2/account/shopLogin", and a second call with base C
     * gives C + B + that path.
     */
    public void setBaseUrl(String baseUrl) {
        this.BASE_URL = baseUrl;
        POST_REGISTER = BASE_URL + POST_REGISTER;
        POST_LOGIN = BASE_URL + POST_LOGIN;
        POST_IMG_UPLOAD_URL = BASE_URL + POST_IMG_UPLOAD_URL;
        POST_SEND_SMS_VERIF_URL = BASE_URL + POST_SEND_SMS_VERIF_URL;
        POST_ACCOUNT_MODIFY = BASE_URL + POST_ACCOUNT_MODIFY;
        POST_UPDATE_ACCOUNT_PHOTO = BASE_URL + POST_UPDATE_ACCOUNT_PHOTO;
        POST_ACCOUNT_SIGN = BASE_URL + POST_ACCOUNT_SIGN;
        // The trailing slash stays, so the package name is appended directly after the prefixed
        // URL.
        GET_VERSION_CHECK = BASE_URL + GET_VERSION_CHECK;
        GET_GAME_CONFIG = BASE_URL + GET_GAME_CONFIG;
        POST_UPDATE_SIGNATURE = BASE_URL + POST_UPDATE_SIGNATURE;
        POST_PERSONAL_SECURITY_DEGREE_PHONE_CHECK = BASE_URL + POST_PERSONAL_SECURITY_DEGREE_PHONE_CHECK;
        POST_PERSONAL_SECURITY_DEGREE_EMAIL = BASE_URL + POST_PERSONAL_SECURITY_DEGREE_EMAIL;
        POST_FEEDBACK = BASE_URL + POST_FEEDBACK;
        // The %s placeholder survives prefixing, so fill it with String.format after this runs.
        POST_RETRIEVE_PWD_BY_EMAIL = BASE_URL + POST_RETRIEVE_PWD_BY_EMAIL;
        // The positional %1$s and %2$s are filled in that order by String.format, with the first
        // value placed before the second.
        POST_SUBMIT_PHONE_AND_CODE = BASE_URL + POST_SUBMIT_PHONE_AND_CODE;
        POST_SUBMIT_RESET_PWD = BASE_URL + POST_SUBMIT_RESET_PWD;
    }

}
