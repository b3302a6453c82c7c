/*
 * Holds one message row: online and read flags, a combined date-time string, subject, body text
 * and a message ID, on top of the inherited user, link and display image link.
 */
package com.JaldeRo.interpals.Item;

import android.graphics.Bitmap;

public class MessageListItem extends Item {

    protected boolean online = false;
    protected boolean read = false;
    protected String dateTime = "";
    protected String subject = "";
    protected String message = "";
    /**
     * No declared default; the no-argument constructor sets it to an empty string, while the
     * six-argument constructor leaves it null.
     */
    protected String messageID;

    public boolean getOnline() {return online;}
    public boolean getRead(){return read;}
    public String getDateTime(){return dateTime;}
    public String getSubject(){return subject;}
    public String getMessage(){return message;}
    public String getMessageID(){return messageID;}

    public void setOnline(boolean online){this.online = online;}
    public void setRead(boolean read){this.read = read;}
    public void setDateTime(String dateTime){this.dateTime = dateTime;}
    public void setSubject(String subject){this.subject = subject;}
    public void setMessage(String message){this.message = message;}
    public void setMessageID(String messageID){this.messageID = messageID;}

    /**
     * Copies user, dateTime, subject, message and link; both flags keep their false defaults.
     */
    public MessageListItem(Bitmap displayImage, String user, String dateTime, String subject, String message, String link) {
        this.user = user;
        this.dateTime = dateTime;
        this.subject = subject;
        this.message = message;
        this.link = link;
    }

    public MessageListItem() {
        online = false;
        read = false;
        user = "";
        dateTime = "";
        subject = "";
        message = "";
        messageID = "";
    }

}
