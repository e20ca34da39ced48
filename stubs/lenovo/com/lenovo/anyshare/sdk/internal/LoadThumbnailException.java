// Stand-in for the share SDK's thumbnail-loading failure.
package com.lenovo.anyshare.sdk.internal;

public class LoadThumbnailException extends Exception {
    public LoadThumbnailException(String message) {
        super(message);
    }
}
