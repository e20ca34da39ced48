// Stand-in for the share SDK's content-loading failure.
package com.lenovo.anyshare.sdk.internal;

public class LoadContentException extends Exception {
    public LoadContentException(String message) {
        super(message);
    }
}
