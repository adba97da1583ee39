package com.snail.statistic.update;

/**
 * 版本检测监听的父类型
 */
public interface UpdateListener {
}
