/*
 * Base record for a listed user: a user name, a link and a display image link, each starting as an
 * empty string and changed only through its setter.
 */
package com.JaldeRo.interpals.Item;

public class Item {

    protected String user = "";
    protected String link = "";
    protected String displayImageLink = "";

    public String getUser(){return user;}
    public String getLink(){return link;}
    public String getDisplayImageLink(){return displayImageLink;}

    public void setUser(String user){this.user = user;}
    public void setLink(String link){this.link = link;}
    public void setDisplayImageLink(String displayImageLink){this.displayImageLink = displayImageLink;}

}
