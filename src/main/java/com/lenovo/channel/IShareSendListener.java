package com.lenovo.channel;

import com.lenovo.channel.exception.TransmitException;

import java.util.Collection;

/**
 * The per-record callbacks take one ShareRecord. onSent receives the whole collection at once.
 */
public interface IShareSendListener {
    /**
     * 发送开始回调
     */
    void onStarted(ShareRecord record, long totalSize);

    /**
     * 发送过程中的回调
     * 
     * @param record 共享条目
     * @param totalSize 总量
     * @param complete 已经完成量
     */
    void onProgress(ShareRecord record, long totalSize, long complete);

    /**
     * 发送一个共享条目的结果回调
     * 
     * @param record 共享条目
     * @param valid 发送结果
     */
    void onResult(ShareRecord record, boolean valid, TransmitException finalError);

    /**
     * 所有条目发送完成后的回调
     */
    void onSent(Collection<ShareRecord> record);
}
