package com.galvavia.regym;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.Fragments.CommentWindow;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.galvavia.regym.items.ItemListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the workout list of the current ScrollingActivity page. Items are reloaded from the
 * database on most changes, so list order follows the calendar "position" column and groups follow
 * the "superset" column, where 0 means no superset.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {
    private List<TitleRecyclerItem> listItems;
    private Context ctx;
    private String date_p;



    private OnStartDragListener mDragStartListener;
    /**
     * When nonzero, the next clearSet reorders grouped items instead of unmarking lone ones.
     * clearSet always sets it back to 0.
     */
    int moveSet=0;
    boolean minify = false;
    /**
     * Full list saved by minifySSet so that respawnSSet can expand each collapsed group again.
     */
    private List<TitleRecyclerItem> normallistItems = new ArrayList<>();
    private List<TitleRecyclerItem> minifylistItems = new ArrayList<>();

    private String lang;

    /**
     * Superset id to index of its first item. minifySSet keeps only these rows, so call resetMaps
     * whenever listItems changes.
     */
    HashMap<Integer, Integer> superSetsTitleMap;
    /**
     * Superset id to index of its last item.
     */
    HashMap<Integer, Integer> superSetsBottomMap;

    /**
     * Superset id to item count. Id 0 counts every item without a superset.
     */
    HashMap<Integer, Integer> superSetsCountMap;

    static PodhodAdapter tempPodhodAdapter;

    private class PodhodItem {
        String id, comment, best_podhod_id;
        double kg, km, time, podhod_pm, maxpm, last_minpm, last_maxpm;
        int povtor, work;

        PodhodItem(String id, double kg ,int povtor, double km, double time, double podhod_pm, int work, double maxpm, double last_minpm, double last_maxpm, String best_podhod_id, String comment) {
            this.id=id;
            this.kg=kg;
            this.povtor=povtor;
            this.km=km;
            this.time=time;
            this.podhod_pm=podhod_pm;
            this.work=work;
            this.maxpm=maxpm;
            this.last_minpm=last_minpm;
            this.last_maxpm=last_maxpm;
            this.best_podhod_id=best_podhod_id;
            this.comment = comment;
        }
    }

    /**
     * Builds the sets of one calendar entry. Every item carries the PM range of the previous
     * training of the same exercise and intensity.
     */
    private ArrayList<PodhodItem> getDataPodhod(String calendar_id, String intensity_id, String exercise_id) {
        ArrayList<PodhodItem> items = new ArrayList<PodhodItem>();

        Cursor cursor, cursor5;
        String id,best_podhod_id,comment;
        double kg,km,time,minpm,last_minpm, maxpm, last_maxpm;
        int povtor,work;

        DataBaseHelper dbhp = new DataBaseHelper(ctx);
        SQLiteDatabase sdp = dbhp.getWritableDatabase(); // получаем доступ к БД

        // PM range of the previous training of this exercise and intensity
        cursor5 = sdp.rawQuery("SELECT MAX(podhod.podhod_pm) AS MAXIMUM, MIN(podhod.podhod_pm) AS MINIMUM FROM calendar JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE calendar._id = (SELECT cal_id FROM (SELECT MAX(DATE(training_date) ) AS last_date, calendar._id AS cal_id FROM calendar WHERE DATE(training_date) < DATE(?) AND intensity_id = ? AND exercise_id = ?))", new String[]{date_p,intensity_id,exercise_id});
        // With no earlier training, MAX and MIN are NULL and both bounds become 0.
        if(cursor5.getCount()>0){
            cursor5.moveToNext();
            if (!cursor5.isNull(0)) maxpm = cursor5.getDouble(0); else maxpm = 0;
            if (!cursor5.isNull(1)) minpm = cursor5.getDouble(1); else minpm = 0;
            last_maxpm=maxpm;
            last_minpm=minpm;

        } else {last_maxpm=0;last_minpm=0;}

        cursor = sdp.rawQuery("SELECT podhod._id, podhod.kg, podhod.povtor, podhod.km, podhod.time, podhod.podhod_pm, podhod.work, maxpm.pm_max, maxpm.pod_id, podhod.comment FROM calendar JOIN podhod ON podhod.calendar_id = calendar._id LEFT JOIN maxpm ON podhod.exercise_id = maxpm.ex_id WHERE calendar._id = ?", new String[]{calendar_id});
        for (int i=0; i<cursor.getCount(); i++){
            cursor.moveToNext();
            id=cursor.getString(0);
            kg=cursor.getDouble(1);
            povtor=cursor.getInt(2);
            km=cursor.getDouble(3);
            time=cursor.getDouble(4);
            double pm = cursor.getDouble(5);
            work=cursor.getInt(6);
            // maxpm is reused here: it now holds the exercise's pm_max from the maxpm table, and
            // the earlier value is already kept in last_maxpm.
            maxpm = cursor.getDouble(7);
            best_podhod_id = cursor.getString(8);
            comment = cursor.getString(9);
            items.add(new PodhodItem(id, kg, povtor, km, time, pm, work, maxpm,last_minpm,last_maxpm, best_podhod_id, comment));
        }

        cursor.close();
        sdp.close();
        return items;
    }

    /**
     * True only when a timers row exists for the exercise and its auto_start is 1. A missing row
     * gives false. With several rows, the first one decides.
     */
    boolean checkAutoTimer(String exercise_id) {
        boolean check;
        Cursor cursor;

        DataBaseHelper dbhe = new DataBaseHelper(ctx);
        SQLiteDatabase sde = dbhe.getWritableDatabase(); // получаем доступ к БД

        cursor = sde.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});

        if(cursor.getCount()>0){
            cursor.moveToFirst();
            if(cursor.getInt(0)==1)check=true;
            else check=false;
        } else check=false;

        cursor.close();
        sde.close();
        return check;
    }

    /**
     * Creates a timers row holding only exercise_id when none exists. Returns false in every case.
     */
    boolean setAutoTimer(String exercise_id, TextView view) {
        Cursor cursor;

        DataBaseHelper dbhe = new DataBaseHelper(ctx);
        SQLiteDatabase sde = dbhe.getWritableDatabase(); // получаем доступ к БД


        cursor = sde.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});

        ContentValues cv = new ContentValues();
        if(cursor.getCount()>0){
            sde.update("timers", cv, "exercise_id = ?", new String[]{exercise_id});

        } else {
            cv.put("exercise_id", exercise_id);
            sde.insert("timers", null, cv);
        }

        cursor.close();
        sde.close();
        return false;
    }


    /**
     * Gives the list a fixed height equal to the sum of its rows, each measured without size
     * limits, so every row shows at once. An empty list keeps its current height.
     */
    private void lv_set_height(ItemListView lv)

    {
        int height = 0;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        if (lv.getCount() > 0)

        {
            for (int i = 0; i < lv.getCount(); i++)
            {
                View item = lv.getAdapter().getView(i, null, lv);
                item.measure(desiredWidth, desiredWidth);
                ViewGroup.LayoutParams lp=item.getLayoutParams();
                int childHeight = item.getMeasuredHeight();
                height += childHeight;
            }

            ViewGroup.LayoutParams params=lv.getLayoutParams();
            params.height=height;

            lv.setLayoutParams(params);

        }

    }

    private void showEditDialog(String tag, String value1, String value2, String value3) {
        ScrollingActivity.EditPMDialogFragment fragment = ScrollingActivity.EditPMDialogFragment.newInstance(tag, value1, value2, value3);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        FragmentManager fm = ScrollingActivity.fm;
        // The dialog opens only when the activity's FragmentManager is set and the tag is not
        // empty. The tag also serves as the fragment tag.
        if (fm != null && !tag.isEmpty()) {
            fragment.show(fm, tag);
        }
    }

    /**
     * In minified mode, groups are expanded in their new order. Otherwise the list is reloaded and
     * lone superset marks are dropped. Both paths then redraw and rebuild the maps.
     */
    public void refreshList(){
        if(minify) {
            respawnSSet();reDraw();resetMaps();
        } else {
            listItems = new TitleRecyclerItem().getArray(ScrollingActivity.mctx, ScrollingActivity.page);
            clearSet(false);reDraw();resetMaps();
        }
    }

    /**
     * Runs backwards so the lowest index is written last and wins. Example: supersets [0,2,2,1,1]
     * give {2:1, 1:3}.
     */
    public HashMap<Integer, Integer> getSupersetsTitleMap(){
        HashMap<Integer, Integer> IndexMap = new HashMap<>();
        for(int i=listItems.size();i>0;i--){
            if (listItems.get(i-1).getSuperset()>0) IndexMap.put(listItems.get(i-1).getSuperset(),i-1);
        }
        return IndexMap;
    }

    /**
     * Maps each position to its superset id, for example [0,2,2] gives {0:0, 1:2, 2:2}.
     */
    public HashMap<Integer, Integer> getSuperSetItems(){
        HashMap<Integer, Integer> IndexMap = new HashMap<>();
        for(int i=0;i<getItemCount();i++){
            IndexMap.put(i,listItems.get(i).getSuperset());
        }
        return IndexMap;
    }

    /**
     * Example: [0,2,2,1,1] gives {0:1, 2:2, 1:2}.
     */
    public HashMap<Integer, Integer> getCountSetItems(){
        HashMap<Integer, Integer> CounterMap = new HashMap<>();
        for(int i=0;i<listItems.size();i++){
            int c =0;
            if (CounterMap.containsKey(listItems.get(i).getSuperset())){
                c = CounterMap.get(listItems.get(i).getSuperset());
            }
            CounterMap.put(listItems.get(i).getSuperset() ,c+1);
        }
        return CounterMap;
    }

    /**
     * Runs forwards so the highest index wins. Example: [0,2,2,1,1] gives {2:2, 1:4}.
     */
    public HashMap<Integer, Integer> getSuperSetsBottomMap(){
        HashMap<Integer, Integer> BottomMap = new HashMap<>();
        for(int i=0;i<listItems.size();i++){
            if(listItems.get(i).getSuperset()>0) {
                BottomMap.put(listItems.get(i).getSuperset(),i);
            }
        }
        return BottomMap;
    }

    /**
     * Changes go to the database and to the in-memory items. With reDrawlist true, the list is
     * redrawn only if something changed.
     */
    public void clearSet(boolean reDrawlist){
        boolean set=false;
        if (listItems.size() > 1) {
            if (moveSet > 0) {
                sortSetList();
            } else {
                // drop superset marks from items that have no neighbour in the same superset
                for (int i = 0; i < listItems.size(); i++) {
                    if (listItems.get(i).getSuperset() > 0) {
                        if (((i == 0 && listItems.size() > 1) || listItems.size() == 1) && listItems.get(i + 1).getSuperset() != listItems.get(i).getSuperset()) {
                            deleteSet(listItems.get(i).get_cid());
                            set = true;
                            listItems.get(i).setSuperset(0);
                        }

                        if (i > 0 && i < listItems.size() - 1 && listItems.get(i + 1).getSuperset() != listItems.get(i).getSuperset() && listItems.get(i - 1).getSuperset() != listItems.get(i).getSuperset()) {
                            deleteSet(listItems.get(i).get_cid());
                            listItems.get(i).setSuperset(0);
                            set = true;
                        }

                        if (i == listItems.size() - 1 && listItems.get(i - 1).getSuperset() != listItems.get(i).getSuperset()) {
                            deleteSet(listItems.get(i).get_cid());
                            listItems.get(i).setSuperset(0);
                            set = true;
                        }

                        if (listItems.size() == 1) {
                            deleteSet(listItems.get(i).get_cid());
                            listItems.get(i).setSuperset(0);
                            set = true;
                        }
                    }
                }
            }
        }else if(listItems.size()==1){
            // A single item has its mark cleared in the database only. reDraw reloads it from
            // there.
            deleteSet(listItems.get(0).get_cid());
            set = true;
        }

        if (set && reDrawlist) {
            reDraw();resetMaps();
        }
        moveSet=0;
    }

    /**
     * Works on a fresh copy from the database, not on listItems. Example: supersets [1,0,1] become
     * [1,1,0]: the third item swaps upward until its upper neighbour has the same superset.
     */
    void sortSetList() {
        List<TitleRecyclerItem> sortList = new TitleRecyclerItem().getArray(ScrollingActivity.mctx, ScrollingActivity.page);

        // move each superset item up until it sits next to its superset group
        for(int i=1;i<sortList.size();i++){
            if(sortList.get(i).getSuperset()>0){
                for(int k=i-1;k>=0;k--){
                    if(sortList.get(i).getSuperset()==sortList.get(k).getSuperset()){
                        for(int m=i;m>0;m--){
                            if(sortList.get(m).getSuperset()!=sortList.get(m-1).getSuperset()){
                                Collections.swap(sortList,m,m-1);
                            } else {break;}
                        }
                        break;
                    }
                }
            }
        }

        writeSortedList(sortList);
    }

    /**
     * Positions are written 1-based in list order, one update per item.
     */
    void writeSortedList(List<TitleRecyclerItem> sortList) {
        DataBaseHelper dbhs = new DataBaseHelper(ScrollingActivity.mctx);
        SQLiteDatabase sds = dbhs.getWritableDatabase(); // получаем доступ к БД
        ContentValues csv = new ContentValues();

        for(int i=0;i<sortList.size();i++){
            csv.put("position", i+1);
            sds.update("calendar", csv, "_id = ?", new String[]{sortList.get(i).get_cid()});
        }
        sds.close();
    }

    void deleteSet(String id) {
        DataBaseHelper dbhs = new DataBaseHelper(ScrollingActivity.mctx);
        SQLiteDatabase sds = dbhs.getWritableDatabase(); // получаем доступ к БД
        ContentValues csv = new ContentValues();
        csv.put("superset", 0);
        sds.update("calendar", csv, "_id = ?", new String[]{id});
        sds.close();
    }

    /**
     * Replaces listItems with a new list, unlike updateAdapterdata, which refills the same list
     * object.
     */
    public void reDraw(){
        listItems = new TitleRecyclerItem().getArray(ScrollingActivity.mctx, ScrollingActivity.page);
        MainRecyclerAdapter.this.notifyDataSetChanged();
        for (int i = 0; i < listItems.size(); i++) {
            MainRecyclerAdapter.this.notifyItemChanged(i);
        }
    }

    /**
     * Saves the full list, then removes every grouped item that is not a group's first row.
     * Removal runs from the end so indices not yet visited stay valid. superSetsTitleMap must
     * match the current list.
     */
    void minifySSet(final RecyclerView.ViewHolder holder) {
        minify=true;
        normallistItems.addAll(listItems);

        for(int k=listItems.size()-1;k>-1;k--){
            if(!superSetsTitleMap.containsValue(k)&&listItems.get(k).getSuperset()>0) {
                listItems.remove(k);
                MainRecyclerAdapter.this.notifyItemRemoved(k);
            }
        }

        mDragStartListener.onStartDrag(holder);
    }

    /**
     * Each grouped entry of minifylistItems expands into all items of that group, in their saved
     * order. Other entries are copied as they are. An empty minifylistItems leaves the list empty.
     * Both buffers are cleared for the next minify.
     */
    void respawnSSet() {
        List<TitleRecyclerItem> minifyTemp = new ArrayList<>();

        for(int i = 0; i<minifylistItems.size();i++){
            int value = minifylistItems.get(i).getSuperset();
            if(value>0){
                for(int k = 0; k<normallistItems.size();k++){
                    if(normallistItems.get(k).getSuperset() == value)minifyTemp.add(minifyTemp.size(),normallistItems.get(k));
                }
            } else minifyTemp.add(minifyTemp.size(),minifylistItems.get(i));
        }
        minifylistItems.clear();
        normallistItems.clear();
        listItems = minifyTemp;
        MainRecyclerAdapter.this.notifyDataSetChanged();
        writeSortedList(minifyTemp);
        minify=false;
    }

    public void resetMaps(){
        superSetsTitleMap = getSupersetsTitleMap();
        superSetsBottomMap = getSuperSetsBottomMap();
        superSetsCountMap = getCountSetItems();
    }

    /**
     * Works on a copy of the configuration, so the context's own locale stays unchanged.
     */
    private Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Changes the shared configuration in place, so every later use of these resources sees the
     * new locale.
     */
    private void setApplicationLanguage(String lang) {
        Resources activityRes = ctx.getResources();
        Configuration activityConf = activityRes.getConfiguration();

        Locale newLocale = new Locale(lang);
        activityConf.setLocale(newLocale);
        activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

        Resources applicationRes = ctx.getResources();
        Configuration applicationConf = applicationRes.getConfiguration();
        applicationConf.setLocale(newLocale);
        applicationRes.updateConfiguration(applicationConf,
                applicationRes.getDisplayMetrics());
    }

    /**
     * Drops needless decimals: 3.0 gives "3", 2.5 gives "2.5", 2.25 gives "2.25". d1 is the part
     * left after moving one decimal digit, for example 0.25*10 % 1 = 0.5. Locale.US always uses
     * '.' as the separator.
     */
    private static String fmt(double d)
    {
        String st = "";
        double d1 = d % 1 * 10 % 1;
        long d2 = (long) d;
        if(d == d2)
            st = String.format(Locale.US,"%d", d2);
        else
            if(d1 == 0)
                st = String.format(Locale.US,"%.1f", d);
            else
                st = String.format(Locale.US,"%.2f", d);
        return st;
    }

    /**
     * Same rounding as fmt, followed by "%" and the one_pm label, for example 2.5 gives "2.5% "
     * plus the label.
     */
    private static String fmtpm(double d, Context ctx)
    {
        String st = "";
        double d1 = d % 1 * 10 % 1;
        long d2 = (long) d;
        if(d == d2)
            st = String.format(Locale.US,"%d", d2) + "%" + " " + ctx.getString(R.string.one_pm);
        else
            if(d1 == 0)
                st = String.format(Locale.US,"%.1f", d) + "%" + " " + ctx.getString(R.string.one_pm);
            else
                st = String.format(Locale.US,"%.2f", d) + "%" + " " + ctx.getString(R.string.one_pm);
        return st;
    }

    private void showItemPopupMenu(View v, String p_id, View.OnClickListener mclick_ei) {
        //creating a popup menu
        final PopupMenu popupMenu = new PopupMenu(ctx, v);
        //inflating menu from xml resource
        popupMenu.inflate(R.menu.item_popup_menu);
        //adding click listener
        final Context context=v.getContext();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.podhod_edit:
                        mclick_ei.onClick(v);
                        return true;
                    case R.id.podhod_comment:
                        CommentWindow cw = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, p_id, false, "");
                        cw.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        cw.show(ScrollingActivity.fm, "t1");
                        return true;
                    case R.id.podhod_delete:
                        deletePodhod(p_id,context);
                        return true;
                    default:
                        return false;
                }
            }
        });
        setForceShowIcon(popupMenu);
        popupMenu.show();
        // close the menu automatically after three seconds
        new CountDownTimer(3000, 3000) {



            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                popupMenu.dismiss();

            }
        }.start();
    }
    void editPodhod(){
    }
    /**
     * Sets the menu's private "mPopup" helper through reflection so the icons show. Any failure is
     * caught and printed, and the menu then opens without icons.
     */
    private void setForceShowIcon(PopupMenu menu) {
        try {
            for (Field field : menu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    Class<?> cls = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = cls.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * tempPodhodAdapter is static and must be set before this runs.
     */
    public void reDrawPodhod(){
        tempPodhodAdapter.notifyDataSetInvalidated();
    }

    public void updateAdapterdata(){
        listItems.clear();
        List<TitleRecyclerItem> updatedListItems = new TitleRecyclerItem().getArray(ScrollingActivity.mctx, ScrollingActivity.page);
        listItems.addAll(updatedListItems);
        this.notifyDataSetChanged();
    }

    /**
     * The set is removed only after the user confirms. Its list and the tonnage are then
     * refreshed. Button labels use the stored lang locale.
     */
    void deletePodhod(final String podhod_id, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(getLocalizedResources(context, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DataBaseHelper dbhd = new DataBaseHelper(context);
                        SQLiteDatabase sdd = dbhd.getWritableDatabase(); // получаем доступ к БД
                        sdd.delete("podhod", "_id = ?", new String[]{podhod_id});
                        sdd.close();
                        tempPodhodAdapter.notifyDataSetInvalidated();
                        ScrollingActivity.tonnage_refresh(ScrollingActivity.mctx);
                    }
                });
        builder.setNegativeButton(getLocalizedResources(context, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        View entryView = View.inflate(context, R.layout.delete_podhod_window, null);
        builder.setView(entryView);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    MainRecyclerAdapter getCurrenAdapter() {
        return this;
    }
}
