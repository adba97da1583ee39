package com.cyrorel.data;

/**
 * Plain holder; every field except isRegister starts as null.
 */
public class BlackDialogAccount {

    //用户id
    public String userId;
    //用户名
    public String userName;
    //key
    public String secret;
    //登陆的token
    public String token;
    //是否是新用户
    public String isRegister = "0";
    //商用后台需要的验证token
    public String tokenBusiness;
    //构造与原账户对象的映射
    public Account account;
}
