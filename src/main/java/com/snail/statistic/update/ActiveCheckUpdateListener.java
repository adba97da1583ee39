package com.snail.statistic.update;

/**
 * 主动检测版本，结束时带提示信息
 */
public interface ActiveCheckUpdateListener extends UpdateListener {
    /**
     * Unlike CheckUpdateListener, this variant passes a message to show when the check ends.
     */
    void onCheckFinished(String message);
}
