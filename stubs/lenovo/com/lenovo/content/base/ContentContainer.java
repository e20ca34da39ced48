// Stand-in for the share SDK's content container: a named group of items (a folder or an album) that can be shared as one collection.
package com.lenovo.content.base;

import java.util.ArrayList;
import java.util.List;

public class ContentContainer extends ContentObject {
    private final List<ContentItem> items = new ArrayList<ContentItem>();

    public ContentContainer(ContentType type, String id, String name) {
        super(type);
        setId(id);
        setName(name);
    }

    public void addItem(ContentItem item) {
        items.add(item);
    }

    public List<ContentItem> getAllItems() {
        return items;
    }
}
