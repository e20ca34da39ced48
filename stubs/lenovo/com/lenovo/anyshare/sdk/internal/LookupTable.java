// Stand-in for the share SDK's lookup table: a plain hash map from key to value.
package com.lenovo.anyshare.sdk.internal;

import java.util.HashMap;

public class LookupTable<K, V> extends HashMap<K, V> {
}
