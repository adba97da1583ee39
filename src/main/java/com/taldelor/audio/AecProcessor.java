package com.taldelor.audio;

/**
 * AEC (Acoustic Echo Canceler) 接口定义
 */
public interface AecProcessor {

    /**
     * 启动模块
     */
    void start();

    /**
     * 把录音PCM数据写入模块
     *
     * @param data 录音PCM数据
     */
    void feedCapture(short[] data);

    /**
     * 声音处理
     *
     * @param inData         输入PCM原始数据
     * @param outData        输出AEC处理后数据
     * @param bIsSilenceData 当前包是否是静音包
     * @return 是否已经获取到处理后的数据
     */
    Boolean processFrame(short[] inData, short[] outData, boolean bIsSilenceData);

    /**
     * 结束模块服务
     */
    void stop();

}
