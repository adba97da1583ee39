package com.snail.statistic.update;

/**
 * 下载的文件无效
 */
public class FileNotValidException extends RuntimeException {
}
