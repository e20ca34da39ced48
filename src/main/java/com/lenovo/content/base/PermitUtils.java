/*
 * Static helpers that decide whether a content-type and file-type pair is allowed, and that hold
 * global clone mode and remote SD card state. Checks consult the fixed default list first, then
 * the given permits. Local permits come from the ContentManager's local source, and
 * saveLocalPermits stores them, with SD card paths, in LocalSettings. The static fields are
 * changed with no locking.
 */
package com.lenovo.content.base;

import android.content.Context;

import com.lenovo.anyshare.sdk.internal.Assert;
import com.lenovo.anyshare.sdk.internal.LocalSettings;
import com.lenovo.anyshare.sdk.internal.ContentManager;

import java.util.ArrayList;
import java.util.List;

public class PermitUtils {
    /**
     * Starts as CLONE. isCloneMode is true for both CLONE and CLONE_ROM.
     */
    public static CloneMode mMode = CloneMode.CLONE;
    public enum CloneMode{
        SHARE,
        CLONE,
        CLONE_ROM
    }
    private static List<String> remoteSDCards = new ArrayList<String>();
    private static List<ContentPermit> defaultPermits = new ArrayList<ContentPermit>();
    static {
        // APP with RAW is accepted whatever any permit list says.
        defaultPermits.add(new ContentPermit(ContentType.APP, FileType.RAW));
    }

    public static List<ContentPermit> getLocalPermits() {
        return ContentManager.getInstance().getLocalSource().getPermits();
    }

    public static void switchMode(CloneMode mode){
        mMode=mode;
    }

    public static boolean isCloneMode(){
        return mMode!=CloneMode.SHARE;
    }
    public static void saveLocalPermits(Context ctx, List<ContentPermit> permits) {
        String json = ContentPermit.toJSONString(permits, ctx);
        LocalSettings.setLocalPermits(ctx, json);
    }

    public static List<ContentPermit> removePermit(List<ContentPermit> permits,
            ContentType type, FileType fileType) {
        // Removes only the first match and changes the caller's list. Breaking right after remove
        // avoids the ConcurrentModificationException that continuing the for-each would raise. The
        // same list object is returned.
        for (ContentPermit permit : permits) {
            if (permit.getContentType() == type
                    && permit.getFileType() == fileType) {
                permits.remove(permit);
                break;
            }
        }

        return permits;
    }

    public static boolean isLocalSupport(ContentType type, FileType fileType) {
        List<ContentPermit> permits = getLocalPermits();
        return isSupport(permits, type, fileType);
    }

    public static boolean isSupport(ContentSource source, ContentType type, FileType fileType) {
        Assert.notNull(source);
        List<ContentPermit> permits = source.getPermits();
        return isSupport(permits, type, fileType);
    }

    /**
     * A null list leaves only the default pairs allowed.
     */
    public static boolean isSupport(List<ContentPermit> permits, ContentType type, FileType fileType) {
        boolean ret = false;
        if (!isDefaultSupport(type, fileType)) {
            if (permits != null) {
                for (ContentPermit permit : permits) {
                    if (permit.isSame(type, fileType)) {
                        ret = true;
                        break;
                    }
                }
            }
        } else {
            ret = true;
        }
        
        return ret;
    }

    private static boolean isDefaultSupport(ContentType type, FileType fileType) {
        boolean ret = false;
        for (ContentPermit permit : defaultPermits) {
            if (permit.isSame(type, fileType)) {
                ret = true;
                break;
            }
        }
        
        return ret;
    }

    public static void setRemoteSDCards(List<String> sdcards) {
        // Stores the caller's list itself, so later changes to it show up through
        // getRemoteSDCards.
        remoteSDCards = sdcards;
    }
    
    public static List<String> getRemoteSDCards() {
        return remoteSDCards;
    }
}
