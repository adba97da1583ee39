package com.tortetro.joinutil;

/**
 * 常量定义类
 */

public class Consts {


    /**
     * 横屏
     */
    public static final int SNAIL_SCREEN_ORIENTATION_LANDSCAPE = 0;
    /**Portrait orientation mode.*/
    public static final int SNAIL_SCREEN_ORIENTATION_PORTRAIT        = 1;
    /**自动旋转*/
    public static final int SNAIL_SCREEN_ORIENTATION_AUTO            = 4;
    /**传感器横屏*/
    public static final int SNAIL_SCREEN_ORIENTATION_SENSOR_LANDSCAPE= 6;
    /**
     * Debug mode 调试模式
     */
    public static final boolean SNAIL_DEBUG_MODE = true;

    /**
     * Release mode 发布模式
     */
    public static final boolean SNAIL_RELEASE_MODE = false;


    /**
     * 登陆状态取消
     */
    public static final int SNAIL_LOGIN_STATUS_CANCEL = 0;

    /**
     * 登陆状态失败
     */
    public static final int SNAIL_LOGIN_STATUS_FAIL = 1;

    /**
     * 登陆状态成功
     */
    public static final int SNAIL_LOGIN_STATUS_SUCCESS = 2;
    /**
     * 免注册登陆状态成功
     */
    public static final int SNAIL_LOGIN_STATUS_GUEST_SUCCESS = 3;


    /**
     * 充值状态成功
     */
    public static final int SNAIL_PAY_SUCCESS = 1000;

    /**
     * 充值状态失败
     */
    public static final int SNAIL_PAY_FAIL = 1001;

    /**
     * 充值状态取消
     */
    public static final int SNAIL_PAY_CANCEL = 1002;

    /**
     * 游戏中心绑定手机成功
     */
    public static final int SNAIL_OFFICIAL_BIND_MOBILE_SUCCESS = 1003;

    /**
     * 游戏中心绑定手机失败
     */
    public static final int SNAIL_OFFICIAL_BIND_MOBILE_FAIL = 1004;

    /**
     * 游戏中心绑定邮箱成功
     */
    public static final int SNAIL_OFFICIAL_BIND_EMAIL_SUCCESS = 1005;

    /**
     * 游戏中心绑定邮箱失败
     */
    public static final int SNAIL_OFFICIAL_BIND_EMAIL_FAIL = 1006;

    /**
     * 游戏中心绑定账号成功
     */
    public static final int SNAIL_OFFICIAL_BIND_ACCOUNT_SUCCESS = 1007;

    /**
     * 游戏中心绑定账号失败
     */
    public static final int SNAIL_OFFICIAL_BIND_ACCOUNT_FAIL = 1008;

    /**
     * 注销状态成功
     */
    public static final int SNAIL_LOGOUT_STATUS_SUCCESS = 0;


    /**
     * 平台初始化结果成功
     */
    public static final int SNAIL_PLATFORM_INIT_SUCCESS = 0;

    /**
     * 平台初始化结果失败
     */
    public static final int SNAIL_PLATFORM_INIT_FAILED = 1;

    /**
     * 切换账号成功
     */
    public static final int SNAIL_SWITCH_ACCOUNT_SUCCESS = 100;

    /**
     * 切换账号失败
     */
    public static final int SNAIL_SWITCH_ACCOUNT_FAIL = 101;
}
