/*
 * Extends the base user record with age, country, a country image link, a user ID and two flags,
 * all filled through the setters or one of the two constructors.
 */
package com.JaldeRo.interpals.Item;

import android.graphics.Bitmap;

public class FriendsItem extends Item {

    protected String age = "";
    protected String country = "";
    /**
     * countryImageLink and userID have no declared default, so they read as null until set.
     */
    protected String countryImageLink;
    protected String userID;
    protected boolean sex = false;
    protected boolean online = false;

    public boolean getOnline(){return online;}
    public boolean getSex(){return sex;}
    public String getAge(){return age;}
    public String getCountry(){return country;}
    public String getCountryImageLink(){return countryImageLink;}
    public String getUserID(){return userID;}

    public void setOnline(boolean online){this.online = online;}
    public void setSex(boolean sex){this.sex = sex;}
    public void setAge(String age){this.age = age;}
    public void setCountry(String country){this.country = country;}
    public void setCountryImageLink(String countryImageLink){this.countryImageLink = countryImageLink;}
    public void setUserID(String userID){this.userID = userID;}

    /**
     * Copies online, user, age, country and link from its arguments; sex keeps its false default,
     * and countryImageLink and userID stay null.
     */
    public FriendsItem(Bitmap displayImage, Bitmap countryImage, boolean online, String user, String age, String country, String link) {
        this.online = online;
        this.user = user;
        this.age = age;
        this.country = country;
        this.link = link;
    }

    /**
     * Assigns the same values the field declarations already give; userID and countryImageLink
     * remain null.
     */
    public FriendsItem()
    {
        age = "";
        country = "";
        sex = false;
        online = false;
    }

}
