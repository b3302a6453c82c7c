/*
 * Holds a full profile on top of the friend record: friendship and bookmark flags, free-text
 * sections, and lists that describe spoken languages and what the user looks for. Languages are
 * built up one entry at a time through the add methods, so the flag, name and level lists line up
 * only if callers add to each in the same order. speak is a counter moved by addSpeak and
 * decreaseSpeak rather than set directly.
 */
package com.JaldeRo.interpals.Item;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ProfileItem extends FriendsItem {

    /**
     * Declares its own sex field; getSex and setSex below override the inherited methods to read
     * and write this one, so FriendsItem's field of the same name is not changed by them.
     */
    protected boolean sex = false;
    protected boolean friend = false;
    protected boolean bookmark = false;
    protected String joinedUpdate = "";
    protected String nameAge = "";
    protected String city = "";
    protected String status = "";
    /**
     * Nothing here ties langFlag, lang and langLevel together; keeping index i in each for the
     * same language depends on callers adding to all three per language, e.g. one call each for a
     * first language puts all three entries at index 0.
     */
    protected ArrayList<Bitmap> langFlag = new ArrayList<Bitmap>();
    protected ArrayList<String> lang = new ArrayList<String>();
    protected ArrayList<Integer> langLevel = new ArrayList<Integer>();
    protected ArrayList<String> lookingFor = new ArrayList<String>();
    /**
     * Starts at 0 and moves by one step through addSpeak and decreaseSpeak; no bounds are applied.
     */
    protected int speak = 0;
    protected String aboutMe = "";
    protected String requests = "";
    protected String languageExchange = "";
    protected String hobbies = "";
    protected String music = "";
    protected String movies = "";
    protected String shows = "";
    protected String books = "";
    protected String quotes = "";

    public String getJoinedUpdate(){return joinedUpdate;}
    public String getNameAge() {return nameAge;}
    public boolean getSex(){return sex;}
    public boolean getFriend(){return friend;}
    public boolean getBookmark(){return bookmark;}
    public String getCity(){return city;}
    public String getStatus(){return status;}
    /**
     * The list getters return the field lists themselves, so a caller that modifies the result
     * changes this profile.
     */
    public ArrayList<Bitmap> getLangFlag(){return langFlag;}
    public ArrayList<String> getlang(){return lang;}
    public ArrayList<Integer> getlangLevel(){return langLevel;}
    public ArrayList<String> getLookingFor(){return lookingFor;}
    public int getSpeak(){return speak;}
    public String getAboutMe(){return aboutMe;}
    public String getRequests(){return requests;}
    public String getLanguageExchange(){return languageExchange;}
    public String getHobbies(){return hobbies;}
    public String getMusic(){return music;}
    public String getMovies(){return movies;}
    public String getShows(){return shows;}
    public String getBooks(){return books;}
    public String getQuotes(){return quotes;}

    public void setJoinedUpdate(String joinedUpdate) {this.joinedUpdate = joinedUpdate;}
    public void setNameAge(String nameAge) {this.nameAge = nameAge;}
    public void setSex(boolean sex) {this.sex = sex;}
    public void setFriend(boolean friend) {this.friend = friend;}
    public void setBookmark(boolean bookmark) {this.bookmark = bookmark;}
    public void setCity(String city) {this.city = city;}
    public void setStatus(String status) {this.status = status;}
    public void setAboutMe(String aboutMe){this.aboutMe = aboutMe;}
    public void setRequests(String requests){this.requests = requests;}
    public void setLanguageExchange(String languageExchange){this.languageExchange = languageExchange;}
    public void setHobbies(String hobbies){this.hobbies = hobbies;}
    public void setMusic(String music){this.music = music;}
    public void setMovies(String movies){this.movies = movies;}
    public void setShows(String shows){this.shows = shows;}
    public void setBooks(String books){this.books = books;}
    public void setQuotes(String quotes){this.quotes = quotes;}

    /**
     * Each add method appends to the end of its list; duplicates are kept.
     */
    public void addLangFlag(Bitmap langFlag) {this.langFlag.add(langFlag);}
    public void addLang(String lang) {this.lang.add(lang);}
    public void addLangLevel(int langLevel) {this.langLevel.add(langLevel);}
    public void addLookingFor(String lookingFor) {this.lookingFor.add(lookingFor);}
    /**
     * addSpeak and decreaseSpeak are the only methods here that change speak; there is no setter
     * for it.
     */
    public void addSpeak(){speak++;}
    public void decreaseSpeak(){speak--;}

}
