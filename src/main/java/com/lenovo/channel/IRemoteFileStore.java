/*
 * Declares where shared content lives on local storage: external storage, thumbnail and transfer
 * temp directories, and the directories, original files and thumbnails of remote items by content
 * type, category and id. getRemoteItemThumbnail takes category before type, unlike
 * getRemoteCollectionDir and getRemoteItemDir.
 */
package com.lenovo.channel;

import com.lenovo.content.base.ContentType;

import java.io.File;

public interface IRemoteFileStore {

    /**
     * 获取外部挂载存储设备
     */
    File getExternalStorage();

    /**
     * 获取公用缩略图目录
     */
    File getThumbnailDir();

    /**
     * 获取文件传输临时目录
     */
    File getExternalTempDir();

    /**
     * 获取远端共享数据集合给定类型的目录
     */
    File getRemoteCollectionDir(ContentType type, String category);

    /**
     * 获取远端共享条目的目录
     */
    File getRemoteItemDir(ContentType type, String category, String id);

    /**
     * 获取远端共享条目的目录
     */
    File getRemoteItemDir(ContentType type, String id);

    /**
     * 获取远端共享条目原始文件
     */
    File getRemoteItemFile(ContentType type, String id);

    /**
     * 获取远端共享数据缩略图
     */
    File getRemoteItemThumbnail(String category, ContentType type, String id);

    File createTempFileName(String id);
}
