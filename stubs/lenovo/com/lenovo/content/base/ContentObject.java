// Stand-in for the share SDK's content object: the id, name and type common to items and containers, and the ContentPath it is bound to.
package com.lenovo.content.base;

public abstract class ContentObject {
    private final ContentType contentType;
    private String id;
    private String name;
    private ContentPath contentPath;

    protected ContentObject(ContentType contentType) {
        this.contentType = contentType;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ContentPath getContentPath() {
        return contentPath;
    }

    public void setContentPath(ContentPath contentPath) {
        this.contentPath = contentPath;
    }
}
