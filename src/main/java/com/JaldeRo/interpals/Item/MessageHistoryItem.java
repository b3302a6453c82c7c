/*
 * Carries one history entry's date, message and title, with the sender inherited from Item. Each
 * field starts as an empty string, so a getter returns null only after its setter was given null.
 */
package com.JaldeRo.interpals.Item;

/**
 * Entry of a conversation history page: sender, date, message text and title.
 */
public class MessageHistoryItem extends Item {

    protected String date = "";
    protected String message = "";
    protected String title = "";

    public String getDate(){return date;}
    public String getMessage(){return message;}
    public String getTitle(){return title;}

    public void setDate(String date){this.date = date;}
    public void setMessage(String message){this.message = message;}
    public void setTitle(String title){this.title = title;}
}
