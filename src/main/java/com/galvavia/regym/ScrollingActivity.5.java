package com.galvavia.regym;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.galvavia.regym.Fragments.CommentWindow;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import java.util.HashMap;

public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener{

    ImageView iv_front, iv_back;
    VectorChildFinder v_front, v_back;
    VectorDrawableCompat.VFullPath c_front, c_back;
    ProgressBar pb_1_2, pb_2_2, pb_3_2, pb_4_6, pb_5_6, pb_6_6,
            pb_7_11, pb_8_11, pb_9_11, pb_10_12, pb_11_12, pb_12_12,
            pb_13_14, pb_14_14, pb_15_14,
            pb_16_30, pb_17_30, pb_18_30;
    TextView t_1_2, t_2_2, t_3_2, t_4_6, t_5_6, t_6_6,
            t_7_11, t_8_11, t_9_11, t_10_12, t_11_12, t_12_12,
            t_13_14, t_14_14, t_15_14,
            t_16_30, t_17_30, t_18_30,
            d_1_2, d_2_2, d_3_2, d_4_6, d_5_6, d_6_6,
            d_7_11, d_8_11, d_9_11, d_10_12, d_11_12, d_12_12,
            d_13_14, d_14_14, d_15_14,
            d_16_30, d_17_30, d_18_30;

    static int colorRed, colorGreen, colorYellow;
    SharedPreferences sharedPreferences;

    // Animates the chosen progress bar to the target value (scaled by 1000 for smoothness)
    // and shows its labels, or hides bar and labels when the target is not positive.
    public void move_bar(int progress_bar, int target, int max, String display_text){
        // Only shown when target is positive, so the label shows the unscaled count while the bar
        // works in thousandths.
        String target_display = String.valueOf(target);

        // Indices 1 to 18 each select one bar with its two labels; any other value matches no case
        // and the call changes nothing.
        switch (progress_bar){
            case 1: {
                // The max must be raised before the animation starts, or the bar clamps the scaled
                // progress to its old max. For example, max 10 and target 3 give a max of 10000
                // and progress 3000, so the bar fills 30%. A max above about 2.1 million overflows
                // int once multiplied.
                pb_1_2.setMax(max * 1000);
                // The animator starts from the bar's current progress, so repeated calls slide
                // from the last value rather than from zero. It runs for one second.
                ObjectAnimator.ofInt(pb_1_2, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    t_1_2.setVisibility(View.VISIBLE);
                    d_1_2.setVisibility(View.VISIBLE);
                    t_1_2.setText(display_text);
                    d_1_2.setText(target_display);
                    pb_1_2.setVisibility(View.VISIBLE);
                }else{
                    t_1_2.setVisibility(View.INVISIBLE);
                    d_1_2.setVisibility(View.INVISIBLE);
                    pb_1_2.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 2:{
                pb_2_2.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_2_2, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    t_2_2.setVisibility(View.VISIBLE);
                    d_2_2.setVisibility(View.VISIBLE);
                    t_2_2.setText(display_text);
                    d_2_2.setText(target_display);
                    pb_2_2.setVisibility(View.VISIBLE);
                }else{
                    t_2_2.setVisibility(View.INVISIBLE);
                    d_2_2.setVisibility(View.INVISIBLE);
                    pb_2_2.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 3:{
                pb_3_2.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_3_2, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_3_2.setVisibility(View.VISIBLE);
                    t_3_2.setVisibility(View.VISIBLE);
                    d_3_2.setVisibility(View.VISIBLE);
                    t_3_2.setText(display_text);
                    d_3_2.setText(target_display);
                }else{
                    pb_3_2.setVisibility(View.INVISIBLE);
                    t_3_2.setVisibility(View.INVISIBLE);
                    d_3_2.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 4:{
                pb_4_6.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_4_6, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_4_6.setVisibility(View.VISIBLE);
                    t_4_6.setVisibility(View.VISIBLE);
                    d_4_6.setVisibility(View.VISIBLE);
                    t_4_6.setText(display_text);
                    d_4_6.setText(target_display);
                }else{
                    pb_4_6.setVisibility(View.INVISIBLE);
                    t_4_6.setVisibility(View.INVISIBLE);
                    d_4_6.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 5:{
                pb_5_6.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_5_6, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_5_6.setVisibility(View.VISIBLE);
                    t_5_6.setVisibility(View.VISIBLE);
                    d_5_6.setVisibility(View.VISIBLE);
                    t_5_6.setText(display_text);
                    d_5_6.setText(target_display);
                }else{
                    pb_5_6.setVisibility(View.INVISIBLE);
                    t_5_6.setVisibility(View.INVISIBLE);
                    d_5_6.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 6:{
                pb_6_6.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_6_6, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_6_6.setVisibility(View.VISIBLE);
                    t_6_6.setVisibility(View.VISIBLE);
                    d_6_6.setVisibility(View.VISIBLE);
                    t_6_6.setText(display_text);
                    d_6_6.setText(target_display);
                }else{
                    pb_6_6.setVisibility(View.INVISIBLE);
                    t_6_6.setVisibility(View.INVISIBLE);
                    d_6_6.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 7:{
                pb_7_11.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_7_11, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_7_11.setVisibility(View.VISIBLE);
                    t_7_11.setVisibility(View.VISIBLE);
                    d_7_11.setVisibility(View.VISIBLE);
                    t_7_11.setText(display_text);
                    d_7_11.setText(target_display);
                }else{
                    pb_7_11.setVisibility(View.INVISIBLE);
                    t_7_11.setVisibility(View.INVISIBLE);
                    d_7_11.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 8:{
                pb_8_11.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_8_11, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_8_11.setVisibility(View.VISIBLE);
                    t_8_11.setVisibility(View.VISIBLE);
                    d_8_11.setVisibility(View.VISIBLE);
                    t_8_11.setText(display_text);
                    d_8_11.setText(target_display);
                }else{
                    pb_8_11.setVisibility(View.INVISIBLE);
                    t_8_11.setVisibility(View.INVISIBLE);
                    d_8_11.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 9:{
                pb_9_11.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_9_11, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_9_11.setVisibility(View.VISIBLE);
                    t_9_11.setVisibility(View.VISIBLE);
                    d_9_11.setVisibility(View.VISIBLE);
                    t_9_11.setText(display_text);
                    d_9_11.setText(target_display);
                }else{
                    pb_9_11.setVisibility(View.INVISIBLE);
                    t_9_11.setVisibility(View.INVISIBLE);
                    d_9_11.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 10:{
                pb_10_12.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_10_12, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_10_12.setVisibility(View.VISIBLE);
                    t_10_12.setVisibility(View.VISIBLE);
                    d_10_12.setVisibility(View.VISIBLE);
                    t_10_12.setText(display_text);
                    d_10_12.setText(target_display);
                }else{
                    pb_10_12.setVisibility(View.INVISIBLE);
                    t_10_12.setVisibility(View.INVISIBLE);
                    d_10_12.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 11:{
                pb_11_12.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_11_12, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_11_12.setVisibility(View.VISIBLE);
                    t_11_12.setVisibility(View.VISIBLE);
                    d_11_12.setVisibility(View.VISIBLE);
                    t_11_12.setText(display_text);
                    d_11_12.setText(target_display);
                }else{
                    pb_11_12.setVisibility(View.INVISIBLE);
                    t_11_12.setVisibility(View.INVISIBLE);
                    d_11_12.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 12:{
                pb_12_12.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_12_12, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_12_12.setVisibility(View.VISIBLE);
                    t_12_12.setVisibility(View.VISIBLE);
                    d_12_12.setVisibility(View.VISIBLE);
                    t_12_12.setText(display_text);
                    d_12_12.setText(target_display);
                }else{
                    pb_12_12.setVisibility(View.INVISIBLE);
                    t_12_12.setVisibility(View.INVISIBLE);
                    d_12_12.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 13:{
                pb_13_14.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_13_14, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_13_14.setVisibility(View.VISIBLE);
                    t_13_14.setVisibility(View.VISIBLE);
                    d_13_14.setVisibility(View.VISIBLE);
                    t_13_14.setText(display_text);
                    d_13_14.setText(target_display);
                }else{
                    pb_13_14.setVisibility(View.INVISIBLE);
                    t_13_14.setVisibility(View.INVISIBLE);
                    d_13_14.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 14:{
                pb_14_14.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_14_14, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_14_14.setVisibility(View.VISIBLE);
                    t_14_14.setVisibility(View.VISIBLE);
                    d_14_14.setVisibility(View.VISIBLE);
                    t_14_14.setText(display_text);
                    d_14_14.setText(target_display);
                }else{
                    pb_14_14.setVisibility(View.INVISIBLE);
                    t_14_14.setVisibility(View.INVISIBLE);
                    d_14_14.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 15:{
                pb_15_14.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_15_14, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_15_14.setVisibility(View.VISIBLE);
                    t_15_14.setVisibility(View.VISIBLE);
                    d_15_14.setVisibility(View.VISIBLE);
                    t_15_14.setText(display_text);
                    d_15_14.setText(target_display);
                }else{
                    pb_15_14.setVisibility(View.INVISIBLE);
                    t_15_14.setVisibility(View.INVISIBLE);
                    d_15_14.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 16:{
                pb_16_30.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_16_30, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_16_30.setVisibility(View.VISIBLE);
                    t_16_30.setVisibility(View.VISIBLE);
                    d_16_30.setVisibility(View.VISIBLE);
                    t_16_30.setText(display_text);
                    d_16_30.setText(target_display);
                }else{
                    pb_16_30.setVisibility(View.INVISIBLE);
                    t_16_30.setVisibility(View.INVISIBLE);
                    d_16_30.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 17:{
                pb_17_30.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_17_30, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_17_30.setVisibility(View.VISIBLE);
                    t_17_30.setVisibility(View.VISIBLE);
                    d_17_30.setVisibility(View.VISIBLE);
                    t_17_30.setText(display_text);
                    d_17_30.setText(target_display);
                }else{
                    pb_17_30.setVisibility(View.INVISIBLE);
                    t_17_30.setVisibility(View.INVISIBLE);
                    d_17_30.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 18:{
                pb_18_30.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_18_30, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_18_30.setVisibility(View.VISIBLE);
                    t_18_30.setVisibility(View.VISIBLE);
                    d_18_30.setVisibility(View.VISIBLE);
                    t_18_30.setText(display_text);
                    d_18_30.setText(target_display);
                }else{
                    pb_18_30.setVisibility(View.INVISIBLE);
                    t_18_30.setVisibility(View.INVISIBLE);
                    d_18_30.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    // Colours the muscles trained on the given date: other muscles green, secondary yellow,
    // primary red (painted last so they win where groups overlap).
    public void paint_body(String strDate) {
        Context context = this.getApplicationContext();
        SQLiteDatabase db;
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        db = myDbHelper.getWritableDatabase();
        // DATE() on both sides compares calendar days only, so any time part in training_date or
        // in strDate is ignored. Each calendar row joined to its exercise yields one row, so the
        // same exercise trained twice returns two rows.
        Cursor getMuscles = db.rawQuery("SELECT gm_primary, gm_primary_2, " +
                "gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, " +
                "gm_secondary_5, gm_secondary_6, gm_secondary_7, " +
                "gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 " +
                "FROM exercise " +
                "JOIN calendar " +
                "ON exercise._id = calendar.exercise_id " +
                "WHERE DATE(calendar.training_date) = DATE(?)", new String[]{strDate});
        // With no rows the three maps stay empty, and the drawables below are still reloaded,
        // which leaves the body in its default colours.
        int size2 = getMuscles.getCount();
        HashMap<String, String> red = new HashMap<String, String>();
        HashMap<String, String> yellow = new HashMap<>();
        HashMap<String, String> green = new HashMap<>();
        if(size2 > 0) {
            // A fresh cursor sits before the first row, so moveToNext inside the loop visits rows
            // 0 through count-1 in order.
            for (int i = 0; i < getMuscles.getCount(); i++) {
                getMuscles.moveToNext();
                // Columns 0 and 1 go to red, 2 to 8 to yellow and 9 to 13 to green. An empty
                // string means the slot is unused. Each non-empty value must name an existing
                // string resource, because getIdentifier gives 0 for an unknown name and getString
                // cannot resolve that id.
                if (!getMuscles.getString(0).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(0), "string", context.getPackageName()));
                    // Keyed by the column value, so a muscle listed by several exercises, or twice
                    // in one group, is stored once. The key keeps its original case because it is
                    // later matched against vector path names.
                    red.put(getMuscles.getString(0), pkg);
                }
                if (!getMuscles.getString(1).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(1), "string", context.getPackageName()));
                    red.put(getMuscles.getString(1), pkg);
                }
                if (!getMuscles.getString(2).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(2), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(2), pkg);
                }
                if (!getMuscles.getString(3).isEmpty()) {
                    // From this column on, the resource lookup uses the lowercased name while the
                    // map key keeps the stored case. The first three columns are looked up exactly
                    // as stored.
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(3).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(3), pkg);
                }
                if (!getMuscles.getString(4).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(4).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(4), pkg);
                }
                if (!getMuscles.getString(5).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(5).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(5), pkg);
                }
                if (!getMuscles.getString(6).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(6).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(6), pkg);
                }
                if (!getMuscles.getString(7).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(7).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(7), pkg);
                }
                if (!getMuscles.getString(8).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(8).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(8), pkg);
                }
                if (!getMuscles.getString(9).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(9).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(9), pkg);
                }
                if (!getMuscles.getString(10).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(10).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(10), pkg);
                }
                if (!getMuscles.getString(11).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(11).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(11), pkg);
                }
                if (!getMuscles.getString(12).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(12).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(12), pkg);
                }
                if (!getMuscles.getString(13).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(13).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(13), pkg);
                }
            }
        }
        // Both are closed before painting, which reads only the three maps filled above.
        getMuscles.close();
        db.close();
        // Any stored value other than "male" selects the second pair of drawables. The default
        // also gives the male drawables when the setting was never written.
        if(sharedPreferences.getString("SETTINGS_SEX", "male").equals("male")) {
            // A new finder is built on every call, so the images start again from the drawable's
            // own colours and muscles from an earlier date do not carry over.
            v_front = new VectorChildFinder(context, R.drawable.body_front, iv_front);
            v_back = new VectorChildFinder(context, R.drawable.body_back, iv_back);
        }
        else {
            v_front = new VectorChildFinder(context, R.drawable.body_front_girl, iv_front);
            v_back = new VectorChildFinder(context, R.drawable.body_back_girl, iv_back);
        }
        // Vector paths are named after the muscle key followed by an index from 1 to 14
        for (int i = 1; i < 15; i++){
            // For example, a key "x" is tried as "x1" through "x14" on both images. Names that
            // exist on neither image are skipped through the null checks.
            for (String key : green.keySet()){
                String string = key + i;
                c_front = v_front.findPathByName(string);
                // c_front and c_back are fields, so after this method they hold the last paths
                // looked up, possibly null.
                c_back = v_back.findPathByName(string);
                if(c_front!=null)
                    c_front.setFillColor(colorGreen);
                if(c_back!=null)
                    c_back.setFillColor(colorGreen);
                // "cardio1" on the front image always ends with this fixed fill and a white
                // stroke, whatever group listed it. The back image keeps the group colour.
                if(string.equals("cardio1")){
                    if(c_front!=null) {
                        c_front.setFillColor(Color.parseColor("#C34328"));
                        c_front.setStrokeColor(Color.WHITE);
                    }
                }
            }
        }
        // Yellow runs after green, so a muscle that is both secondary and other for the day ends
        // up yellow.
        for (int i = 1; i < 15; i++){
            for (String key : yellow.keySet()){
                String string = key + i;
                c_front = v_front.findPathByName(string);
                c_back = v_back.findPathByName(string);
                if(c_front!=null)
                    c_front.setFillColor(colorYellow);
                if(c_back!=null)
                    c_back.setFillColor(colorYellow);
                if(string.equals("cardio1")){
                    if(c_front!=null) {
                        c_front.setFillColor(Color.parseColor("#C34328"));
                        c_front.setStrokeColor(Color.WHITE);
                    }
                }
            }
        }
        // Red runs last and overwrites yellow and green on shared paths, so a muscle that is
        // primary for any exercise that day shows red.
        for (int i = 1; i < 15; i++) {
            for (String key : red.keySet()){
                String string = key + i;
                c_front = v_front.findPathByName(string);
                c_back = v_back.findPathByName(string);
                if(c_front!=null)
                    c_front.setFillColor(colorRed);
                if(c_back!=null)
                    c_back.setFillColor(colorRed);
                if(string.equals("cardio1")){
                    if(c_front!=null) {
                        c_front.setFillColor(Color.parseColor("#C34328"));
                        c_front.setStrokeColor(Color.WHITE);
                    }
                }
            }
        }
    }
}
