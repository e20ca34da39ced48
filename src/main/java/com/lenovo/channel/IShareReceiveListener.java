/*
 * Receiving-side callbacks: progress as total and completed amounts, a result for each record with
 * its validity, final error and an online flag, and the batch of received records.
 */
package com.lenovo.channel;

import com.lenovo.channel.exception.TransmitException;

import java.util.Collection;

public interface IShareReceiveListener {

    /**
     * 接收过程中的回调
     * 
     * @see IShareSendListener#onProgress(ShareRecord, long, long)
     */
    void onProgress(ShareRecord record, long total, long complete);

    /**
     * 接收结束
     */
    void onResult(ShareRecord record, boolean valid, TransmitException finalError, boolean isOnline);

    /**
     * 接收数据条目
     */
    void onReceived(Collection<ShareRecord> record);
}
