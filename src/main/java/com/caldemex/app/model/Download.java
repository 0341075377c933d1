package com.caldemex.app.model;

/**
 * Public fields and no constructor; every field stays null until set, and numeric values are kept
 * as text.
 */
public class Download {
    public String id;               //romid
    public String name;             //titolo rom
    public String screenshot1;      //url screen1
    public String screenshot2;      //url screen2
    public String filesize;
    public String system;
    public String system_name;
    public String score;
    public String votes;
    public String downloads;
    public String genre;
    public String genre_name;
    public String romurl;           //url di download della rom
    public String filename;

}
