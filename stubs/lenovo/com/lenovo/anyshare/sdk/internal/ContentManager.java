// Stand-in for the share SDK's content manager: the phone's local content source, backed by ContentItems, with the permits kept in
// LocalSettings (raw music, video, photo and files when none were saved).
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lenovo.content.base.ContentContainer;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentObject;
import com.lenovo.content.base.ContentPermit;
import com.lenovo.content.base.ContentSource;
import com.lenovo.content.base.ContentType;
import com.lenovo.content.base.FileType;

import java.util.ArrayList;
import java.util.List;

public final class ContentManager {
    private static final ContentManager INSTANCE = new ContentManager();
    private final ContentSource localSource = new LocalSource();

    private ContentManager() {
    }

    public static ContentManager getInstance() {
        return INSTANCE;
    }

    public ContentSource getLocalSource() {
        return localSource;
    }

    private static final class LocalSource extends ContentSource {
        private Context context() {
            return AppHolder.getContext();
        }

        @Override
        public String getPathPrefix() {
            return "/local";
        }

        @Override
        public ContentItem getItem(ContentType type, String path) throws LoadContentException {
            ContentItem item = ContentItems.getContentItem(context(), type, path);
            if (item == null) throw new LoadContentException("no " + type + " " + path);
            return item;
        }

        @Override
        public ContentContainer getContainer(ContentType type, String path) throws LoadContentException {
            ContentContainer c = ContentItems.getContentContainer(context(), type, path);
            if (c == null) throw new LoadContentException("no " + type + " container " + path);
            return c;
        }

        /** Containers come with their items already loaded. */
        @Override
        public void loadContainer(ContentContainer container) {
        }

        @Override
        public ContentContainer createContainer(ContentType type, String path) {
            return new ContentContainer(type, path, PathUtils.getFileName(path));
        }

        @Override
        public List<ContentPermit> getPermits() {
            String json = LocalSettings.getLocalPermits(context());
            if (json != null) return ContentPermit.fromJSONString(json);
            List<ContentPermit> permits = new ArrayList<ContentPermit>();
            for (ContentType t : new ContentType[] {ContentType.MUSIC, ContentType.VIDEO, ContentType.PHOTO, ContentType.FILE})
                permits.add(new ContentPermit(t, FileType.RAW));
            return permits;
        }

        @Override
        public Bitmap loadThumbnail(ContentObject object) throws LoadThumbnailException {
            String path = object instanceof ContentItem ? ((ContentItem) object).getFilePath() : null;
            Bitmap b = null;
            if (path != null && object.getContentType() == ContentType.VIDEO) {
                b = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            } else if (path != null && object.getContentType() == ContentType.PHOTO) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inSampleSize = 8;
                b = BitmapFactory.decodeFile(path, o);
            }
            if (b == null) throw new LoadThumbnailException("no thumbnail for " + path);
            return b;
        }
    }
}
