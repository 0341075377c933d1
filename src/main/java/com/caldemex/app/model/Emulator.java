/*
 * A plain holder for one emulator record: six public string fields, filled by the constructor in
 * argument order and still writable afterwards.
 */
package com.caldemex.app.model;

public class Emulator {

    public String id;           //id interno
    public String name;
    public String system;
    public String votes;        //voti
    public String score;        //voto / media punteggi
    public String url;

    /**
     * All arguments are strings passed by position, so swapping votes and score at a call site
     * still compiles.
     */
    public Emulator(String id, String name, String system, String votes, String score, String url) {
        this.id = id;
        this.name = name;
        this.system = system;
        this.votes = votes;
        this.score = score;
        this.url = url;
    }
}
