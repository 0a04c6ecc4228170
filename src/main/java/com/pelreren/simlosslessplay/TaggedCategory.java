package com.pelreren.simlosslessplay;

/**
 * An AlbumNode that also carries a groupKey and an isFlagged mark.
 */
public class TaggedCategory  extends AlbumNode{

    String groupKey;
    public boolean isFlagged;

    public TaggedCategory(CueSheet root, String title, String groupKey, boolean isFlagged)
    {
        super(root, title);
        this.groupKey =groupKey;
        this.isFlagged=isFlagged;
    }
}
