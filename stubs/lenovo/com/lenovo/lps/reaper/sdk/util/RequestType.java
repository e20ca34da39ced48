// Stand-in for the reaper request types.
package com.lenovo.lps.reaper.sdk.util;

public enum RequestType {
    Message
}
