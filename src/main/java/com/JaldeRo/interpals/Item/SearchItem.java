/*
 * Extends the friend record with last-online, joined, city and snippet strings for a search
 * result.
 */
package com.JaldeRo.interpals.Item;

public class SearchItem extends FriendsItem {

    protected String lastOnline;
    protected String joined;
    protected String city;
    protected String snippet;

    public void setLastOnline(String lastOnline){this.lastOnline = lastOnline;}
    public void setJoined(String joined){this.joined = joined;}
    public void setCity(String city){this.city = city;}
    public void setSnippet(String snippet){this.snippet = snippet;}

    public String getLastOnline(){return lastOnline;}
    public String getJoined(){return joined;}
    public String getCity(){return city;}
    public String getSnippet(){return snippet;}

    /**
     * Copies online, user, age, country, link and snippet; lastOnline, joined and city stay null,
     * unlike the empty strings the no-argument constructor gives them.
     */
    public SearchItem(boolean online, String user, String age, String country, String link, String snippet)
    {
        this.online = online;
        this.user = user;
        this.age = age;
        this.country = country;
        this.link = link;
        this.snippet = snippet;
    }

    public SearchItem()
    {
        lastOnline = "";
        joined = "";
        city = "";
        snippet = "";
    }
}
