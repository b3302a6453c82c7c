/*
 * Adds a post ID to the search-result record; the constructor sets it and the inherited userID to
 * empty strings instead of null.
 */
package com.JaldeRo.interpals.Item;

public class WallItem extends SearchItem
{
    protected String postID;

    public void setPostID(String postID) {this.postID = postID;}
    public String getPostID(){return postID;}

    public WallItem()
    {
        userID = "";
        postID = "";
    }
}
