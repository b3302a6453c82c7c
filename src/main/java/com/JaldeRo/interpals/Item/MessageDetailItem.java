/*
 * Extends the message row with the sender's age, country, country image link, user ID and separate
 * date and time strings. getOnline and setOnline are redeclared here but use the inherited online
 * field, so they behave the same as in MessageListItem.
 */
package com.JaldeRo.interpals.Item;

import android.graphics.Bitmap;

public class MessageDetailItem extends MessageListItem {
    protected String age = "";
    protected String country;
    protected String countryImageLink;
    protected String userID;
    protected String date;
    protected String time;

    public boolean getOnline(){return online;}
    public String getAge(){return age;}
    public String getCountry(){return country;}
    public String getUserID(){return userID;}
    public String getCountryImageLink(){return countryImageLink;}

    public void setOnline(boolean online){this.online = online;}
    public void setAge(String age){this.age = age;}
    public void setCountry(String country){this.country = country;}
    public void setUserID(String userID){this.userID = userID;}
    public void setCountryImageLink(String countryImageLink){this.countryImageLink = countryImageLink;}

    /**
     * date and time are separate from the inherited dateTime field; setting one does not change
     * the other.
     */
    public String getDate(){return date;}
    public void setDate(String date){this.date = date;}

    public String getTime(){return time;}
    public void setTime(String time){this.time = time;}

    /**
     * Sets online, age, user, dateTime, subject, message and link from its arguments; country,
     * userID, date, time and countryImageLink keep their null defaults.
     */
    public MessageDetailItem(Bitmap displayImage, Bitmap countryImage, boolean online, String age, String user, String dateTime, String subject, String message, String link) {
        this.online = online;
        this.age = age;
        this.user = user;
        this.dateTime = dateTime;
        this.subject = subject;
        this.message = message;
        this.link = link;
    }

    /**
     * Runs after MessageListItem's no-argument constructor has cleared the inherited fields, then
     * gives country, userID, date and time empty strings; countryImageLink stays null.
     */
    public MessageDetailItem() {
        age = "";
        country = "";
        userID = "";
        date = "";
        time = "";
    }

}
