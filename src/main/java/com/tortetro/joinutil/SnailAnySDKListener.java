package com.tortetro.joinutil;

/**
 * Snail回调接口
 */

public interface SnailAnySDKListener {
    /**
     * 初始化回调
     *
     * @param code 0：初始化成功 其它：初始化失败
     */
    public void onInitFinished(int code);

    /**
     * 登录回调
     */
    public void onLoginFinished(int code, String accountName, String openID, String overtimeDate);

    /**
     * 注销回调
     *
     * @param code 0:注销成功
     */
    public void onLogoutFinished(int code, String info);

    /**
     * 支付回调
     */
    public void onPayCallback(int code, String msg);

    /**
     * 创建第三方订单号回调
     *
     * @param prderID 订单号
     */
    public void onPaymentCreateNoOrderCallback(String prderID);

    /**
     * 切换账号回调
     *
     * @param code 切换结果
     */
    public void onSwitchAccountFinished(int code, String info);

    /**
     * 用户中心切换账号回调
     *
     * @param code 切换结果
     */
    public void onUserCenterSwitchAccountFinished(int code, String info);

    /**
     * 绑定邮箱的回调返回
     *
     * @param code 绑定成功或失败
     */
    public void onBindEmailCallback(int code, String info);

    /**
     * 绑定账号的回调返回
     *
     * @param code 绑定成功或失败
     */
    public void onBindAccountCallback(int code, String info);

    /**
     * 绑定手机号的回调返回
     *
     * @param code 绑定成功或失败
     */
    public void onBindMobileCallback(int code, String info);


}
