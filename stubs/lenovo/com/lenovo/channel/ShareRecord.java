// Stand-in for the share SDK's share record: one item or one collection being shared, with its id, status and the error that ended it.
package com.lenovo.channel;

import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentItem;

import java.util.UUID;

public abstract class ShareRecord {
    public enum ShareType { SEND }

    public enum RecordType { ITEM, COLLECTION }

    public enum Status { WAITING, SENDING, COMPLETED, ERROR, CANCELED }

    private final String id = UUID.randomUUID().toString();
    private final ShareType shareType;
    private final RecordType recordType;
    private volatile Status status = Status.WAITING;
    private volatile TransmitException error;

    ShareRecord(ShareType shareType, RecordType recordType) {
        this.shareType = shareType;
        this.recordType = recordType;
    }

    public String getId() {
        return id;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    /** The shared item; a collection record has none. */
    public ContentItem getItem() {
        return null;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public TransmitException getError() {
        return error;
    }

    public void setError(TransmitException error) {
        this.error = error;
    }

    public static class ItemShareRecord extends ShareRecord {
        private final ContentItem item;

        private ItemShareRecord(ShareType type, ContentItem item) {
            super(type, RecordType.ITEM);
            this.item = item;
        }

        public static ItemShareRecord create(ShareType type, ContentItem item) {
            return new ItemShareRecord(type, item);
        }

        @Override
        public ContentItem getItem() {
            return item;
        }
    }

    public static class CollectionShareRecord extends ShareRecord {
        private final ShareCollection collection;

        private CollectionShareRecord(ShareType type, ShareCollection collection) {
            super(type, RecordType.COLLECTION);
            this.collection = collection;
        }

        public static CollectionShareRecord create(ShareType type, ShareCollection collection) {
            return new CollectionShareRecord(type, collection);
        }

        public ShareCollection getCollection() {
            return collection;
        }
    }
}
