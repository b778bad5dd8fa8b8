package com.seldania.sanscreen.acquisition.schema;

public class Tags extends NodeMap<Node, Tag.TagKey, Tag> implements Iterable<Tag> {

    /**
     * Creates a Tags map.
     *
     * @param parent The map's parent.
     */
    public Tags(Node parent) {
        super(parent);
    }

    public Tag createAnnotationTag(String tagKey, String tagValue){
        // The tag gets this map's parent but is not stored; pass it to add to store it.
        return new Tag(getParent(), tagKey, tagValue);
    }
}
