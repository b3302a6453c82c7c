/*
 * Holds one album's text fields as a plain mutable record: values are filled in through the
 * setters and read back through the getters, with no parsing or checks in between.
 */
package com.JaldeRo.interpals.Item;

public class AlbumListItem {

    protected String name = "";
    protected String created = "";
    protected String albumID = "";
    protected String userID = "";
    /**
     * Kept as a String like the other fields; any count it holds is not parsed here.
     */
    protected String photos = "";
    protected String description = "";
    protected String location = "";
    /**
     * Unlike the other fields this one has no empty-string default, so getThumbLink returns null
     * until setThumbLink is called.
     */
    protected String thumbLink;

    public String getName(){return name;}
    public String getCreated(){return created;}
    public String getAlbumID(){return albumID;}
    public String getUserID(){return userID;}
    public String getPhotos(){return photos;}
    public String getDescription(){return description;}
    public String getLocation(){return location;}
    public String getThumbLink(){return thumbLink;}

    public void setName(String name){this.name = name;}
    public void setCreated(String created){this.created = created;}
    public void setAlbumID(String albumID){this.albumID = albumID;}
    public void setUserID(String userID){this.userID = userID;}
    public void setPhotos(String photos){this.photos = photos;}
    public void setDescription(String description){this.description = description;}
    public void setLocation(String location){this.location = location;}
    public void setThumbLink(String thumbLink){this.thumbLink = thumbLink;}
}
