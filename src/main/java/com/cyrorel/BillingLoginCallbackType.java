package com.cyrorel;

// 登录回调类型：回调中带明文密码（NORMAL）或密码的MD5（PWD_MD5）
public enum BillingLoginCallbackType {
	NORMAL,
	PWD_MD5
}
