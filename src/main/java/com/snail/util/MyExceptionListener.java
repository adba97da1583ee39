package com.snail.util;

public class MyExceptionListener {

    /**
     * 未捕获异常的监听
     */
    public interface UncaughtExceptionListener {
        /**
         * Takes the same arguments, in the same order, as Thread.UncaughtExceptionHandler.
         */
        void uncaughtException(Thread thread, Throwable throwable);
    }
}
