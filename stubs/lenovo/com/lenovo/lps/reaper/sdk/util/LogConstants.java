// Stand-in for the reaper log constants: the record kinds of a report line.
package com.lenovo.lps.reaper.sdk.util;

public enum LogConstants {
    KLog
}
