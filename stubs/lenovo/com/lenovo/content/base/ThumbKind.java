// Stand-in for the share SDK's thumbnail kind: the two sizes Android's MediaStore makes (micro and mini).
package com.lenovo.content.base;

public enum ThumbKind {
    MICRO, MINI
}
