/*
 * Holds one exercise scheduled in the calendar table and loads the list of them for one day.
 * getArray turns a page number into a date offset from ScrollingActivity.PAGE_START. It then runs
 * a single query joining calendar, exercise, gm, the latest pm value on or before that day, and
 * intensity. Each row is copied by column index into the 26-argument constructor. The SELECT
 * column order, the cursor indexes and the constructor parameter order must stay in step, and the
 * SELECTED_LANGUAGE preference decides whether Russian or English name columns are selected.
 */
package com.galvavia.regym;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TitleRecyclerItem {

    /**
     * Values keep the text form the cursor returns, so numeric columns such as the min/max ranges
     * and rest_days arrive as strings, and a NULL column stays null.
     */
    private String cid, ex_id, ex_pic, ex_desc, gmpic, pm, gm_id, rest_days, proc_pm_min,
            proc_pm_max, podhod_min, podhod_max, povtor_min, povtor_max, otdyh_min, otdyh_max, colour_int,
            intensity_id, parent_gm_id, comment, gm_name;
    /**
     * getArray fills these with getInt, so a NULL column, for instance from an unmatched intensity
     * join, arrives as 0, not null.
     */
    private Integer cal_position, check_work, kind;
    private int intensity_type, superset;

    public int getIntensity_type() {
        return intensity_type;
    }

    public void setIntensity_type(int intensity_type) {
        this.intensity_type = intensity_type;
    }

    /**
     * Parameter order differs from field order (gm_name after kind, comment last); getArray passes
     * arguments in exactly this order.
     */
    TitleRecyclerItem(String cid, String ex_id, String ex_pic, String ex_desc, String gmpic,
                      String pm, String gm_id, String rest_days, String proc_pm_min, String proc_pm_max, String podhod_min,
                      String podhod_max, String povtor_min, String povtor_max, String otdyh_min, String otdyh_max,
                      String colour_int, String intensity_id, String parent_gm_id, Integer cal_position,
                      Integer check_work, Integer kind, String gm_name, int intensity_type, int superset, String comment) {
        this.cid = cid;
        this.ex_id = ex_id;
        this.ex_pic = ex_pic;
        this.ex_desc = ex_desc;
        this.gmpic = gmpic;
        this.pm = pm;
        this.gm_id = gm_id;
        this.rest_days = rest_days;
        this.proc_pm_min = proc_pm_min;
        this.proc_pm_max = proc_pm_max;
        this.podhod_min = podhod_min;
        this.podhod_max = podhod_max;
        this.povtor_min = povtor_min;
        this.povtor_max = povtor_max;
        this.otdyh_min = otdyh_min;
        this.otdyh_max = otdyh_max;
        this.colour_int = colour_int;
        this.intensity_id = intensity_id;
        this.parent_gm_id = parent_gm_id;
        this.cal_position = cal_position;
        this.check_work = check_work;
        this.kind = kind;
        this.gm_name = gm_name;
        this.intensity_type = intensity_type;
        this.superset = superset;
        this.comment = comment;
    }

    /**
     * Leaves every field null or 0; getArray reads no fields, so it can be called on an instance
     * built this way.
     */
    public TitleRecyclerItem() {
    }

    Integer getCal_position() {
        return cal_position;
    }

    void setCal_position(Integer cal_position) {
        this.cal_position = cal_position;
    }

    String get_cid() {
        return cid;
    }

    /**
     * Writes cid, the value get_cid returns, not any separate title field.
     */
    public void setTitle(String cid) {
        this.cid = cid;
    }

    String get_ex_id() {
        return ex_id;
    }

    String get_ex_pic() {
        return ex_pic;
    }

    String get_ex_desc() {
        return ex_desc;
    }

    String get_gmpic() {
        return gmpic;
    }

    String get_pm() {
        return pm;
    }

    String get_gm_id() {
        return gm_id;
    }

    String getRest_days() {
        return rest_days;
    }

    String getProc_pm_min() {
        return proc_pm_min;
    }

    String getProc_pm_max() {
        return proc_pm_max;
    }

    String getPodhod_min() {
        return podhod_min;
    }

    String getPodhod_max() {
        return podhod_max;
    }

    String getPovtor_min() {
        return povtor_min;
    }

    String getPovtor_max() {
        return povtor_max;
    }

    String getOtdyh_min() {
        return otdyh_min;
    }

    String getOtdyh_max() {
        return otdyh_max;
    }

    String getColour_int() {
        return colour_int;
    }

    String get_intensity_id() {
        return intensity_id;
    }

    String getParent_gm_id() {
        return parent_gm_id;
    }

    Integer getCheck_work() {
        return check_work;
    }

    String getGm_name() {
        return gm_name;
    }

    public String getComment() {
        return comment;
    }

    public int getSuperset() {
        return superset;
    }

    public void setSuperset(int superset) {
        this.superset = superset;
    }

    public Integer getKind() {
        return kind;
    }

    /**
     * Replaces the pm value that getArray loaded from the latest pm row.
     */
    public void setPm(String pm) {
        this.pm = pm;
    }

    /**
     * Returns the calendar entries for the day that the page number maps to, ordered by
     * calendar.position; an empty list means nothing is scheduled that day.
     */
    public List<TitleRecyclerItem> getArray(Context context, int mCurrenetPageNumber) {

        List<TitleRecyclerItem> data = new ArrayList<>();
        DataBaseHelper dbh = new DataBaseHelper(context);
        SQLiteDatabase dba = dbh.getWritableDatabase();

        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = sprefs.getString("SELECTED_LANGUAGE", "en");
        // Lower-cased so "RU" and "ru" both select the Russian columns.
        lang = Objects.requireNonNull(lang).toLowerCase();

        // Columns are read back by index: 3 is the exercise name, 22 the group description, 25 the
        // calendar comment.
        String query = "SELECT calendar._id AS cid, " +
                "exercise._id, " +
                "exercise.pic, ";
        if (lang.equals("ru")) {
            query += "exercise_name_ru, ";
        } else {
            query += "exercise_name_en, ";
        }
        query += "gm.gm_picture, " +
                "ppm, " +
                "exercise.gm_id, " +
                "intensity.rest_days, " +
                "proc_pm_min, " +
                "proc_pm_max, " +
                "podhod_min, " +
                "podhod_max, " +
                "povtor_min, " +
                "povtor_max, " +
                "otdyh_min, " +
                "otdyh_max, " +
                "colour_int, " +
                "intensity_id, " +
                "gm.parent_gm_id, " +
                "calendar.position, " +
                "check_work, " +
                "kind, ";
        if (lang.equals("ru")) {
            query += "gm_description_ru, ";
        } else {
            query += "gm_description_en, ";
        }
        query += "intensity.type, " +
                "superset, " +
                "calendar.comment " +
                "FROM calendar " +
                "JOIN exercise " +
                "on exercise._id = calendar.exercise_id, gm on gm._id = exercise.gm_id " +
                "LEFT JOIN  (SELECT pm.exercise_id AS ex, " +
                "MAX(pm.date_pm), pm AS ppm " +
                "FROM pm " +
                "WHERE DATE(pm.date_pm) <=  DATE(?) " +
                "GROUP BY ex) " +
                "ON calendar.exercise_id = ex " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE DATE(training_date) = DATE(?) " +
                "ORDER BY calendar.position";

        // The time part is formatted too, but both query parameters pass through DATE(), so only
        // the day matters.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        // Page 5000 is today; each page away from it shifts the date by one day
        int transfer = ScrollingActivity.PAGE_START - mCurrenetPageNumber;
        if (transfer > 0)
            calendar.add(Calendar.DATE, -Math.abs(transfer));
        if (transfer < 0)
            calendar.add(Calendar.DATE, Math.abs(transfer));
        String newMonth = sdf.format(calendar.getTime());

        // The same timestamp fills both placeholders: first the pm cutoff in the subquery, then
        // the training date filter.
        Cursor cursor = dba.rawQuery(query, new String[]{newMonth, newMonth});

        String cid, ex_id, ex_pic, ex_desc, gmpic, pm, gm_id, rest_days, proc_pm_min,
                proc_pm_max, podhod_min, podhod_max, povtor_min, povtor_max, otdyh_min, otdyh_max,
                colour_int, intensity_id, parent_gm_id, comment, gm_name;
        Integer cal_position, check_work, kind;
        int intensity_type, superset;

        // Each iteration advances one row from before the first, so every result row becomes one
        // item.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();

            cid = cursor.getString(0);
            ex_id = cursor.getString(1);
            ex_pic = cursor.getString(2);
            ex_desc = cursor.getString(3);
            gmpic = cursor.getString(4);
            pm = cursor.getString(5);
            gm_id = cursor.getString(6);
            rest_days = cursor.getString(7);
            proc_pm_min = cursor.getString(8);
            proc_pm_max = cursor.getString(9);
            podhod_min = cursor.getString(10);
            podhod_max = cursor.getString(11);
            povtor_min = cursor.getString(12);
            povtor_max = cursor.getString(13);
            otdyh_min = cursor.getString(14);
            otdyh_max = cursor.getString(15);
            colour_int = cursor.getString(16);
            intensity_id = cursor.getString(17);
            parent_gm_id = cursor.getString(18);
            // getInt returns 0 for NULL, which then autoboxes into these Integer fields.
            cal_position = cursor.getInt(19);
            check_work = cursor.getInt(20);
            kind = cursor.getInt(21);
            gm_name = cursor.getString(22);
            // An unmatched intensity join gives NULL here, so intensity_type becomes 0.
            intensity_type = cursor.getInt(23);
            superset = cursor.getInt(24);
            comment = cursor.getString(25);

            TitleRecyclerItem item = new TitleRecyclerItem(cid, ex_id, ex_pic, ex_desc, gmpic, pm,
                    gm_id, rest_days, proc_pm_min, proc_pm_max, podhod_min, podhod_max, povtor_min,
                    povtor_max, otdyh_min, otdyh_max, colour_int, intensity_id, parent_gm_id, cal_position, check_work,
                    kind, gm_name, intensity_type, superset, comment);
            data.add(item);
        }

        cursor.close();
        // The cursor is already closed and every item holds copied values, so closing the database
        // does not affect the returned list.
        dba.close();
        return data;

    }

}
