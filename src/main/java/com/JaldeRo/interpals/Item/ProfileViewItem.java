/*
 * Adds one last-view string, empty by default, to the friend record.
 */
package com.JaldeRo.interpals.Item;

public class ProfileViewItem extends FriendsItem {

    private String lastView = "";

    public void setLastView(String lastView) {this.lastView = lastView;}
    public String getLastView(){return lastView;}
}
