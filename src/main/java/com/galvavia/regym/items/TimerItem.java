/*
 * Mutable holder for ten int timer values: a default, hard, madium, easy and no_intens value, each
 * paired with a matching _w value. It is filled either through the ten-argument constructor or by
 * creating it empty and calling setters, and each getter simply returns the stored field.
 */
package com.galvavia.regym.items;

public class TimerItem {

    /**
     * Every field starts at zero, and the no-argument constructor leaves it there until a setter
     * runs.
     */
    private int timer_default = 0;
    private int timer_default_w = 0;

    private int timer_hard = 0;
    private int timer_madium = 0;
    private int timer_easy = 0;

    /**
     * The _w fields mirror the ones above one for one; nothing here keeps a pair consistent, so
     * each must be set on its own.
     */
    private int timer_hard_w = 0;
    private int timer_madium_w = 0;
    private int timer_easy_w = 0;

    private int no_intens = 0;
    private int no_intens_w = 0;


    /**
     * The parameter order is not pair by pair: after the default pair come the three plain values,
     * then the three _w values, then the no_intens pair; all are int, so a misordered call still
     * compiles.
     */
    public TimerItem(int timer_default, int timer_default_w, int timer_hard, int timer_madium, int timer_easy, int timer_hard_w, int timer_madium_w, int timer_easy_w, int no_intens, int no_intens_w) {
        this.timer_default = timer_default;
        this.timer_default_w = timer_default_w;
        this.timer_hard = timer_hard;
        this.timer_madium = timer_madium;
        this.timer_easy = timer_easy;
        this.timer_hard_w = timer_hard_w;
        this.timer_madium_w = timer_madium_w;
        this.timer_easy_w = timer_easy_w;
        this.no_intens = no_intens;
        this.no_intens_w = no_intens_w;
    }

    public TimerItem() {
    }

    public int getTimer_default() {
        return timer_default;
    }

    public void setTimer_default(int timer_default) {
        this.timer_default = timer_default;
    }

    public int getTimer_default_w() {
        return timer_default_w;
    }

    public void setTimer_default_w(int timer_default_w) {
        this.timer_default_w = timer_default_w;
    }

    public int getTimer_hard() {
        return timer_hard;
    }

    public void setTimer_hard(int timer_hard) {
        this.timer_hard = timer_hard;
    }

    public int getTimer_madium() {
        return timer_madium;
    }

    public void setTimer_madium(int timer_madium) {
        this.timer_madium = timer_madium;
    }

    public int getTimer_easy() {
        return timer_easy;
    }

    public void setTimer_easy(int timer_easy) {
        this.timer_easy = timer_easy;
    }

    public int getTimer_hard_w() {
        return timer_hard_w;
    }

    public void setTimer_hard_w(int timer_hard_w) {
        this.timer_hard_w = timer_hard_w;
    }

    public int getTimer_madium_w() {
        return timer_madium_w;
    }

    public void setTimer_madium_w(int timer_madium_w) {
        this.timer_madium_w = timer_madium_w;
    }

    public int getTimer_easy_w() {
        return timer_easy_w;
    }

    public void setTimer_easy_w(int timer_easy_w) {
        this.timer_easy_w = timer_easy_w;
    }

    public int getNo_intens() {
        return no_intens;
    }

    public void setNo_intens(int no_intens) {
        this.no_intens = no_intens;
    }

    public int getNo_intens_w() {
        return no_intens_w;
    }

    public void setNo_intens_w(int no_intens_w) {
        this.no_intens_w = no_intens_w;
    }
}
