// Stand-in for the share SDK's share collection: a container's items sent together under the container's name.
package com.lenovo.channel;

import com.lenovo.content.base.ContentContainer;
import com.lenovo.content.base.ContentItem;

import java.util.List;

public class ShareCollection {
    private final ContentContainer container;

    private ShareCollection(ContentContainer container) {
        this.container = container;
    }

    public static ShareCollection create(ContentContainer container) {
        return new ShareCollection(container);
    }

    public String getName() {
        return container.getName();
    }

    public List<ContentItem> getItems() {
        return container.getAllItems();
    }
}
