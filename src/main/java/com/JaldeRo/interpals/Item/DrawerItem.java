/*
 * Holds one drawer row's title and icon drawable id, both set only by the constructor.
 */
package com.JaldeRo.interpals.Item;

/**
 * Row of the navigation drawer: a title and the drawable id of its icon.
 */
public class DrawerItem {

    protected String title = "";
    protected int icon;

    public DrawerItem(String title, int icon)
    {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle(){return title;}
    public int getIcon(){return icon;}
}
