/*
 * Declares the stored history of sharing: users with icon data, item and collection share records
 * with their status, running totals of bytes and item counts for each share type, and a known flag
 * for each thumbnail. Records can be listed all at once, by a list of ids, or by type and
 * category, and looked up as records, content items or collections.
 */
package com.lenovo.channel;

import com.lenovo.channel.ShareRecord.CollectionShareRecord;
import com.lenovo.channel.ShareRecord.ItemShareRecord;
import com.lenovo.channel.ShareRecord.ShareType;
import com.lenovo.channel.ShareRecord.Status;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentType;

import java.util.List;

public interface IShareHistory {

    public boolean isExistShareRecord();

    public void insertUser(UserInfo ui, String iconFlag);

    public List<UserInfo> listUsers();

    public void insertItemShareRecord(ItemShareRecord record);

    public void insertItemShareRecords(List<ItemShareRecord> records);

    public void insertCollectionShareRecord(CollectionShareRecord record);

    public List<ShareRecord> listShareRecords();

    public List<ShareRecord> listShareRecords(List<String> ids);

    /**
     * Records are addressed by share type, id and category; one queryShareRecord overload also
     * narrows the lookup by content type.
     */
    public boolean isShareRecordExist(ShareType type, String id, String cate);

    /**
     * Status arrives here as a String, whereas updateShareRecordStatus takes the Status enum.
     */
    public void updateCollectionStatus(String id, String category, ContentType type, String status);

    public void updateItemStatus(String id, String category, ContentType type, String status);

    public ShareRecord queryShareRecord(ShareType type, String id, String cate);

    public ShareRecord queryShareRecord(ShareType type, String id, ContentType ctype, String cate);

    void updateShareRecordStatus();

    void removeShareRecord(ShareType type, String id, String cate, boolean mustRemove);

    void removeAllShareRecords(boolean mustRemove);

    void updateShareRecordStatus(ShareType type, String id, String cate, Status status);

    /**
     * Totals are kept for each share type: sizes are added as longs, and the count is increased by
     * one per call.
     */
    void addSharedTotalSize(ShareType type, long size);

    long getSharedTotalSize(ShareType type);

    void increaseSharedItemCount(ShareType type);

    int getSharedItemCount(ShareType type);

    public List<ShareRecord> listShareRecords(ShareType type, String category);

    public ContentItem queryContentItem(String id, ContentType type, String category);

    public ShareCollection queryCollection(String id, ContentType type, String category);

    /**
     * Icon data is a String stored with an icon flag; updateUserIconData writes both, and
     * insertUser stores the flag with the user.
     */
    public String findUserIconDataById(String id);

    public String findUserIconFlag(String id);

    public String findUserIconDataByRandom(String id);

    public void updateUserIconData(String id, String iconData, String iconFlag);

    public boolean getThumbnailKnownStatus(String cname, ContentType type, String id);

    public void setThumbnailKnownStatus(String cname, ContentType type, String id, boolean knownStatus);
}
