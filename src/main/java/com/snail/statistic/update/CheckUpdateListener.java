package com.snail.statistic.update;

/**
 * 版本检测结束（无新版本、出错、忽略更新等）
 */
public interface CheckUpdateListener extends UpdateListener {
    /**
     * No reason is passed, so callers cannot tell the outcomes apart.
     */
    void onCheckFinished();
}
