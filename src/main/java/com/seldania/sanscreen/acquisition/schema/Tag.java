/*
 * Stores one key/value annotation of a node; the key is kept both as public text and wrapped in a
 * TagKey used for lookup.
 */
package com.seldania.sanscreen.acquisition.schema;

/**
 * An annotation tag of a node: a key and its value. The owning node writes its tags itself, under
 * Tags (key and value) or, on an odata root, under TagKeys (key only).
 */
public class Tag extends XMLNode<Node> {

    /** The tag key, as written in the Key attribute. */
    public final String key;

    private final String tagValue;

    /**
     * Built from the key alone, so two tags with the same key but different values share an equal
     * TagKey.
     */
    private final TagKey tagKey;

    public Tag(Node parent, String key, String tagValue) {
        super(parent, "Tag");
        this.key = key;
        this.tagValue = tagValue;
        this.tagKey = new TagKey(key);
    }

    @Override
    public TagKey getKey() {
        return tagKey;
    }

    public String getTagValue() {
        return tagValue;
    }

    /**
     * Tags of one node are keyed by their tag key alone.
     */
    public static class TagKey extends SingletonKey<String> {

        public TagKey(String key) {
            super(key);
        }
    }
}
