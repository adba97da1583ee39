package com.snail.pushservice;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送连接管理
 */
public class XmppManager {

    private final List<Runnable> taskList = new ArrayList<Runnable>();

    /**
     * 等待执行的连接任务
     */
    public List<Runnable> getTaskList() {
        return taskList;
    }
}
