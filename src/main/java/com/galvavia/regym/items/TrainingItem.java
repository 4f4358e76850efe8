/*
 * Holds the seven columns of one training entry as strings. The constructor sets them all
 * together, and paired getters and setters read or replace them one at a time. getTraining_id and
 * getName return the same t_id and tname values as getT_id and getTname.
 */
package com.galvavia.regym.items;

/**
 * One row of training_list as shown inside a program card; all columns are kept as strings.
 */
public class TrainingItem {

    /**
     * These fields are package-private, so classes in this package can read or write them without
     * the accessors. No value is checked or converted, and null is stored as given.
     */
    String t_id, tprogram_id, tname, tdescription_short, tdescription_full, tposition, tpicture;

    public TrainingItem(String t_id, String tprogram_id, String tname, String tdescription_short, String tdescription_full, String tposition, String tpicture) {
        this.t_id = t_id;
        this.tprogram_id = tprogram_id;
        this.tname = tname;
        this.tdescription_short = tdescription_short;
        this.tdescription_full = tdescription_full;
        this.tposition = tposition;
        this.tpicture = tpicture;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getTprogram_id() {
        return tprogram_id;
    }

    public void setTprogram_id(String tprogram_id) {
        this.tprogram_id = tprogram_id;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getTdescription_short() {
        return tdescription_short;
    }

    public void setTdescription_short(String tdescription_short) {
        this.tdescription_short = tdescription_short;
    }

    public String getTdescription_full() {
        return tdescription_full;
    }

    public void setTdescription_full(String tdescription_full) {
        this.tdescription_full = tdescription_full;
    }

    public String getTposition() {
        return tposition;
    }

    public void setTposition(String tposition) {
        this.tposition = tposition;
    }

    public String getTpicture() {
        return tpicture;
    }

    public void setTpicture(String tpicture) {
        this.tpicture = tpicture;
    }

    /**
     * Returns the same value as getT_id, so setT_id changes what both return.
     */
    public String getTraining_id() {
        return t_id;
    }

    public String getName() {
        return tname;
    }
}
