/*
 * A plain holder for one rom record: thirteen public string fields, each set by the single
 * constructor and still writable afterwards. Values that look numeric, such as size, votes, score
 * and downloads, are kept as text.
 */
package com.caldemex.app.model;

public class Rom {

    public String id;               //romid
    public String name;
    public String filename;
    public String filesize;
    public String system;
    /**
     * This is set separately from the system code above, and nothing in this class ties the two
     * together.
     */
    public String system_name;
    public String votes;
    public String score;
    public String downloads;
    public String genre;
    public String genre_name;
    public String screenshot1;       //screen1
    public String screenshot2;       //screen2


    /**
     * Arguments map one-to-one onto the fields in declaration order.
     */
    public Rom(String id, String name, String filename, String filesize, String system, String system_name, String votes, String score, String downloads, String genre, String genre_name, String screenshot1, String screenshot2) {
        this.id = id;
        this.name = name;
        this.filename = filename;
        this.filesize = filesize;
        this.system = system;
        this.system_name = system_name;
        this.votes = votes;
        this.score = score;
        this.downloads = downloads;
        this.genre = genre;
        this.genre_name = genre_name;
        this.screenshot1 = screenshot1;
        this.screenshot2 = screenshot2;
    }
}
