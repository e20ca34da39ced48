/*
 * Interns slash-separated paths into one shared tree of path nodes that hangs off a static ROOT
 * container. getContainer and getItem split the string, walk from the root creating container
 * nodes as needed, then fetch or create the last node as a container or an item, reusing any node
 * already stored in a parent's table. Each node can hold a weak reference to one ContentObject
 * bound through setObject. toString rebuilds the string by following parent links back to the
 * root. Every method that touches the tree locks on the ContentPath class, so the whole tree
 * shares one lock.
 */
package com.lenovo.content.base;

import com.lenovo.anyshare.sdk.internal.Assert;
import com.lenovo.anyshare.sdk.internal.LookupTable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContentPath {
    /**
     * The root has a null parent. Its segment "ROOT" never shows up in toString, because
     * getSegments stops before reaching the root.
     */
    private static ContainerContentPath rootContainer = new ContainerContentPath(null, "ROOT");

    private final ContainerContentPath parent;
    private final String segment;
    /**
     * Held weakly so the path node does not keep its object alive; once the object is collected,
     * getObject returns null.
     */
    private WeakReference<ContentObject> objectRef;

    private ContentPath(ContainerContentPath parent, String segment) {
        Assert.notNull((Object) segment);
        this.parent = parent;
        this.segment = segment;
    }

    public ContentPath getParent() {
        synchronized (ContentPath.class) {
            Assert.notNull(this == rootContainer || parent != null);
            return parent;
        }
    }

    public void setObject(ContentObject object) {
        synchronized (ContentPath.class) {
            // An item binds only to an item path and a container only to a container path. A null
            // object fails both instanceof tests.
            Assert.isTrue((object instanceof ContentItem && this instanceof ItemContentPath) ||
                    (object instanceof ContentContainer && this instanceof ContainerContentPath));

            // The object is linked back to this path before the weak reference is stored, so both
            // directions are set inside the same lock.
            object.setContentPath(this);
            objectRef = new WeakReference<ContentObject>(object);
        }
    }

    public ContentObject getObject() {
        synchronized (ContentPath.class) {
            return objectRef == null ? null : objectRef.get();
        }
    }

    public String toString() {
        synchronized (ContentPath.class) {
            StringBuilder builder = new StringBuilder();
            // For the node reached by "/a/b" the segments are [a, b], giving "/a/b". The root
            // gives an empty array, so it prints as "".
            String[] segments = getSegments();
            for (int i = 0; i < segments.length; i++) {
                builder.append("/");
                builder.append(segments[i]);
            }
            return builder.toString();
        }
    }

    public static ContentPath getContainer(String path) {
        Assert.notNull((Object) path);

        synchronized (ContentPath.class) {
            String[] segments = splitPath(path);
            ContainerContentPath last;
            // Both "" and "/" split to zero segments and resolve to the root itself.
            if (segments.length == 0) {
                last = rootContainer;
            } else {
                ContainerContentPath parent = rootContainer;
                // Every segment except the last is created as a container. If one of them already
                // exists as an item, the assert in getSubContainer fails.
                for (int i = 0; i < segments.length - 1; ++i) {
                    parent = parent.getSubContainer(segments[i]);
                }
                last = parent.getSubContainer(segments[segments.length - 1]);
                Assert.notNull(last);
            }
            return last;
        }

    }

    public static ContentPath getItem(String path) {
        Assert.notNull((Object) path);

        synchronized (ContentPath.class) {
            String[] segments = splitPath(path);
            // An item needs at least one segment, so "" and "/" are rejected here.
            Assert.isTrue(segments.length > 0);
            ContainerContentPath parent = rootContainer;
            for (int i = 0; i < segments.length - 1; ++i) {
                parent = parent.getSubContainer(segments[i]);
            }

            ItemContentPath last = parent.getSubItem(segments[segments.length - 1]);
            Assert.notNull(last);
            return last;
        }
    }

    /**
     * Uses two passes: the first counts depth, the second fills the array from the end so it reads
     * root-first. For c under /a/b: level is 3, then segments[2]=c, [1]=b, [0]=a.
     */
    private String[] getSegments() {
        synchronized (ContentPath.class) {
            int level = 0;
            for (ContentPath p = this; p != rootContainer; p = p.parent, ++level)
                ;
            String[] segments = new String[level];
            int i = level;
            for (ContentPath p = this; p != rootContainer; p = p.parent) {
                segments[--i] = p.segment;
            }
            return segments;
        }
    }

    /**
     * Splits on '/' except inside braces. "/a{x/y}/b" gives ["a{x/y}", "b"]. A trailing slash adds
     * no segment, while "//a" yields an empty first segment. A non-empty string must start with
     * '/'.
     */
    private static String[] splitPath(String s) {
        String[] segments;
        int n = s.length();
        if (n == 0) {
            segments = new String[0];
        } else {
            if (s.charAt(0) != '/') {
                throw new RuntimeException("malformed path:" + s);
            }
            ArrayList<String> segmentList = new ArrayList<String>();
            for (int i = 1; i < n; i++) {
                int brace = 0;
                int j = i;
                for (; j < n; ++j) {
                    char c = s.charAt(j);
                    if (c == '{') {
                        ++brace;
                    } else if (c == '}') {
                        --brace;
                    } else if (brace == 0 && c == '/') {
                        break;
                    }
                }
                if (brace != 0) {
                    throw new RuntimeException("unbalanced brace in path:" + s);
                }
                segmentList.add(s.substring(i, j));
                // Leaves i on the separator; the loop's i++ then steps just past it to the next
                // segment.
                i = j;
            }
            segments = new String[segmentList.size()];

            segmentList.toArray(segments);
        }
        return segments;
    }

    static class ContainerContentPath extends ContentPath {
        /**
         * Created lazily. It holds both container and item children keyed by segment, so a name
         * under one parent can be only one of the two kinds.
         */
        LookupTable<String, ContentPath> subPaths;

        ContainerContentPath(ContainerContentPath parent, String segment) {
            super(parent, segment);
        }

        /**
         * Returns the existing child container or creates and registers one. An item already
         * stored under the same name fails the assert.
         */
        public ContainerContentPath getSubContainer(String segment) {
            synchronized (ContentPath.class) {
                if (subPaths == null) {
                    subPaths = new LookupTable<String, ContentPath>();
                }
                ContainerContentPath container = null;
                ContentPath cp = subPaths.get(segment);
                if (cp != null) {
                    Assert.isTrue(cp instanceof ContainerContentPath);
                    container = (ContainerContentPath) cp;
                }

                if (container == null) {
                    container = new ContainerContentPath(this, segment);
                    subPaths.put(segment, container);
                }
                Assert.notNull(container);
                return container;
            }
        }

        /**
         * Mirrors getSubContainer for leaf items. A container already stored under the name fails
         * the assert.
         */
        public ItemContentPath getSubItem(String segment) {
            synchronized (ContentPath.class) {
                if (subPaths == null) {
                    subPaths = new LookupTable<String, ContentPath>();
                }
                ItemContentPath item = null;
                ContentPath cp = subPaths.get(segment);
                if (cp != null) {
                    Assert.isTrue(cp instanceof ItemContentPath);
                    item = (ItemContentPath) cp;
                }
                if (item == null) {
                    item = new ItemContentPath(this, segment);
                    subPaths.put(segment, item);
                }
                Assert.notNull(item);
                return item;
            }
        }
    }

    static class ItemContentPath extends ContentPath {
        ItemContentPath(ContainerContentPath parent, String segment) {
            super(parent, segment);
        }
    }
}
