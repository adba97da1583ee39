package com.taldelor.audio;

/**
 * AEC (Acoustic Echo Canceler) 接口定义
 */
public interface AecProcessor {

    /**
     * 启动模块
     */
    void reset();

    /**
     * 把放音PCM数据写入模块
     *
     * @param data 放音PCM数据
     */
    void pushFarEnd(short[] data);

    /**
     * 声音处理
     *
     * @param inData         输入PCM原始数据
     * @param outData        输出AEC处理后数据
     * @param isHardwareAec  是否已启用硬件回声消除
     * @return 是否已经获取到处理后的数据
     */
    Boolean process(short[] inData, short[] outData, boolean isHardwareAec);

    /**
     * 结束模块服务
     */
    void clear();

}
