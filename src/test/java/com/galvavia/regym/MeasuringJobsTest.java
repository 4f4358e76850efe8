/*
 * Drives the body-measurement screens through Robolectric and checks each step against the
 * measuring table. A test opens the list from the main activity's drawer, taps cards to open a
 * dialog for one measurement, and follows into the selection and history activities. setUp gives
 * every test a writable database and a fresh Payment on ScrollingActivity. put seeds rows directly
 * and rows reads them back in date order. The view helpers search by visible text or id and see
 * only views that are currently laid out. The dialog helpers run in a fixed order: tapCard, then
 * pickDay once the date field has been clicked, then save.
 */
package com.galvavia.regym;

import static com.galvavia.regym.TestData.day;
import static com.galvavia.regym.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.date_picker.DatePickerTimeline;
import com.galvavia.regym.helpers.Payment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The tall screen qualifier gives the RecyclerViews room for many rows, which matters because
 * card, titles, historyRow and historyValues look only at attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MeasuringJobsTest {

    /**
     * Shared by put, rows and the tests. It is opened fresh in setUp and closed in tearDown.
     */
    SQLiteDatabase db;

    @Before
    public void setUp() {
        db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // payment is a static field on ScrollingActivity, so it is replaced before each test and
        // no payment state carries over from an earlier one.
        ScrollingActivity.payment = new Payment();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Adds one measuring row per call and never checks for duplicates, so several rows with the
     * same name and date can exist, for example put("measure_weight", -1, 72.8).
     */
    void put(String name, int offset, double value) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("date", day(offset));
        cv.put("value", value);
        db.insert("measuring", null, cv);
    }

    List<String> rows(String name) {
        List<String> list = new ArrayList<>();
        // Rows come back in ascending date order and are joined as "date=value", which is the form
        // the expected lists in the tests use.
        Cursor c = db.rawQuery("SELECT date, value FROM measuring WHERE name = ? ORDER BY date", new String[]{name});
        while (c.moveToNext()) list.add(c.getString(0) + "=" + c.getString(1));
        c.close();
        return list;
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text has exactly
     * these characters, or null. contentEquals lets a spanned CharSequence match a plain String.
     */
    static View findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The app from its launcher, then the drawer's "Body measurements". */
    MeasuringActivity openMeasuring() {
        // setup() takes the activity through create, start and resume until it is visible, so the
        // drawer's views exist before the search below.
        ScrollingActivity main = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        idle();
        // The drawer entry is found by its label text. If no view has that text, findByText
        // returns null and the click throws.
        findByText(main.getWindow().getDecorView(), main.getString(R.string.lbl_drawer_measure)).performClick();
        // Robolectric records started intents instead of launching them, so the test builds the
        // next activity itself from the recorded intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MeasuringActivity.class.getName(), started.getComponent().getClassName());
        return next(MeasuringActivity.class, started);
    }

    /**
     * Builds the activity from the given intent, runs it to resumed and visible, then calls idle
     * before handing it back.
     */
    static <T extends Activity> T next(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Returns the laid-out card whose title matches exactly, or null if no attached child has that
     * title.
     */
    static View card(MeasuringActivity a, String title) {
        RecyclerView rv = a.findViewById(R.id.measuring_recycledView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (title.contentEquals(((TextView) v.findViewById(R.id.measuring_item_title)).getText())) return v;
        }
        return null;
    }

    /**
     * Throws if the view has no child with that id, or if that child is not a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Titles are listed in child order, so the assertions also check the order of the cards.
     */
    static List<String> titles(MeasuringActivity a) {
        RecyclerView rv = a.findViewById(R.id.measuring_recycledView);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) list.add(text(rv.getChildAt(i), R.id.measuring_item_title));
        return list;
    }

    /**
     * Reads only the first data set of the chart. The view must be a LineChart that already has
     * data, or the cast or getData call fails.
     */
    static List<Float> points(View chart) {
        List<Float> list = new ArrayList<>();
        LineChart lineChart = (LineChart) chart;
        for (Entry e : lineChart.getData().getDataSets().get(0).getEntries()) list.add(e.getY());
        return list;
    }

    /** Taps a card and returns the dialog it opens. */
    static DialogFragment tapCard(MeasuringActivity a, String title, String name) {
        // The dialog fragment is looked up by the tag passed as name. In these tests that tag is
        // the measurement's row name, such as "measure_weight".
        card(a, title).findViewById(R.id.measuring_item).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(name);
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * The last adapter position on the strip is today, so an offset counts back from it: with 400
     * items, offset -40 gives index 359. The strip is scrolled first because
     * findViewHolderForAdapterPosition returns null for positions that are not laid out.
     */
    static void pickDay(DialogFragment dialog, int offset) {
        DatePickerTimeline picker = dialog.requireView().findViewById(R.id.datePickerTimeline);
        RecyclerView strip = picker.getTimelineView();
        int index = strip.getAdapter().getItemCount() - 1 + offset;
        strip.scrollToPosition(index);
        idle();
        strip.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    /**
     * Fills the value field and taps save. The dialog keeps whatever date it already holds, which
     * is today unless pickDay changed it.
     */
    static void save(DialogFragment dialog, String value) {
        ((EditText) dialog.requireView().findViewById(R.id.meas_window_value)).setText(value);
        dialog.requireView().findViewById(R.id.meas_save).performClick();
        idle();
    }

    @Test
    public void recordAMeasurementFromTheDrawer() {
        MeasuringActivity a = openMeasuring();
        DialogFragment dialog = tapCard(a, "Weight", "measure_weight");
        assertEquals("Weight", text(dialog.requireView(), R.id.meas_tittle));

        // The date strip stays hidden until the date field is clicked, as
        // theRulerAndTheDateStripSetTheEntry shows, so pickDay must come after this click.
        dialog.requireView().findViewById(R.id.meas_window_date).performClick();
        idle();
        pickDay(dialog, -1);
        save(dialog, "80.5");

        // A freshly opened dialog defaults to today, so this second value is stored on day(0).
        save(tapCard(a, "Weight", "measure_weight"), "79.25");

        assertEquals(List.of(day(-1) + "=80.5", day(0) + "=79.25"), rows("measure_weight"));
        View card = card(a, "Weight");
        assertEquals("79.25 kg", text(card, R.id.measuring_item_result));
        TextView delta = card.findViewById(R.id.measuring_item_sub_result);
        // The change is the last value minus the one before it: 79.25 - 80.5 = -1.25, shown with
        // the unit.
        assertEquals("-1.25 kg", delta.getText().toString());
        assertEquals(Color.RED, delta.getCurrentTextColor());
        // The card's chart lists values in date order, oldest first.
        assertEquals(List.of(80.5f, 79.25f), points(card.findViewById(R.id.measuring_item_sub_linechart)));
    }

    @Test
    public void chooseWhichMeasurementsToTrack() {
        MeasuringActivity a = openMeasuring();
        // These six cards are the ones shown before any selection is stored.
        assertEquals(List.of("Weight", "Body fat", "Left biceps, flexed", "Right biceps, flexed", "Left thigh", "Right thigh"), titles(a));

        shadowOf(a).clickMenuItem(R.id.measured_settings);
        ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
        MeasuringSelectActivity select = next(MeasuringSelectActivity.class, forResult.intent);
        // Each performClick toggles one switch. The expected list below shows the result of these
        // three toggles: Weight is gone, and Neck and "Left biceps, relaxed" appear in their
        // places.
        assertFalse(((Switch) select.findViewById(R.id.meas_s3)).isChecked());
        ((Switch) select.findViewById(R.id.meas_s1)).performClick();
        ((Switch) select.findViewById(R.id.meas_s3)).performClick();
        ((Switch) select.findViewById(R.id.meas_s18)).performClick();
        // Going up finishes the selection activity. The result is then handed to the list activity
        // by hand with receiveResult, and the list rebuilds its cards from the stored choices.
        select.onSupportNavigateUp();
        assertTrue(select.isFinishing());
        shadowOf(a).receiveResult(forResult.intent, shadowOf(select).getResultCode(), null);
        idle();

        // The default here is true, so reading false proves that a false value was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("MEASURE_WEIGHT", true));
        assertEquals(List.of("Body fat", "Neck", "Left biceps, flexed", "Right biceps, flexed", "Left biceps, relaxed", "Left thigh", "Right thigh"), titles(a));
    }

    @Test
    public void viewAMeasurementsHistory() {
        // Seeds weights 200, 60, 10 and 0 days back, so the default period and the longest period
        // show different numbers of points.
        put("measure_weight", -200, 90);
        put("measure_weight", -60, 85);
        put("measure_weight", -10, 82);
        put("measure_weight", 0, 80.5);
        MeasuringActivity a = openMeasuring();
        card(a, "Weight").findViewById(R.id.measuring_item_sub_linechart).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // The card's chart starts the history activity and passes the unit in the "unit" extra.
        assertEquals("kg", started.getStringExtra("unit"));
        ActivityController<MeasuringHistoryActivity> controller = Robolectric.buildActivity(MeasuringHistoryActivity.class, started).setup();
        idle();
        MeasuringHistoryActivity h = controller.get();
        assertEquals("Weight", String.valueOf(((androidx.appcompat.widget.Toolbar) h.findViewById(R.id.history_toolbar)).getTitle()));
        // The default period keeps only the two newest entries, 82 and 80.5. The chart lists them
        // oldest first, while the history list below shows them newest first.
        assertEquals(List.of(82f, 80.5f), points(h.findViewById(R.id.history_lineChart)));
        assertEquals(List.of("80.5", "82"), historyValues(h));

        ((Spinner) h.findViewById(R.id.history_spiner)).setSelection(3);
        idle();
        h = controller.get();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(h).getInt("HISTORY_SELECTED_DAY", 0));
        assertEquals(List.of(90f, 85f, 82f, 80.5f), points(h.findViewById(R.id.history_lineChart)));
        assertEquals(List.of("80.5", "82", "85", "90"), historyValues(h));
    }

    /**
     * Reaches the history through the dialog's history button instead of the card chart. The
     * one-element array hands the controller back to the caller next to the returned activity.
     */
    MeasuringHistoryActivity openHistory(ActivityController<MeasuringHistoryActivity>[] holder) {
        MeasuringActivity a = openMeasuring();
        DialogFragment dialog = tapCard(a, "Weight", "measure_weight");
        dialog.requireView().findViewById(R.id.meas_history).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("kg", started.getStringExtra("unit"));
        holder[0] = Robolectric.buildActivity(MeasuringHistoryActivity.class, started).setup();
        idle();
        return holder[0].get();
    }

    /**
     * Matches the value text exactly, for example "81" but not "81.0". Returns null if no attached
     * row matches.
     */
    static View historyRow(MeasuringHistoryActivity h, String value) {
        RecyclerView rv = h.findViewById(R.id.history_recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (value.equals(text(rv.getChildAt(i), R.id.mes_history_item_value))) return rv.getChildAt(i);
        return null;
    }

    @Test
    public void editAndDeleteAHistoryEntry() {
        put("measure_weight", -10, 82);
        put("measure_weight", -3, 81);
        put("measure_weight", 0, 80.5);
        @SuppressWarnings("unchecked")
        ActivityController<MeasuringHistoryActivity>[] controller = new ActivityController[1];
        MeasuringHistoryActivity h = openHistory(controller);

        View row = historyRow(h, "81");
        row.findViewById(R.id.mes_history_item_menu_button).performClick();
        // The row's menu button reveals the edit and delete actions.
        assertEquals(View.VISIBLE, row.findViewById(R.id.mes_menu).getVisibility());
        row.findViewById(R.id.mes_edit).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) h.getSupportFragmentManager().findFragmentByTag("measure_weight");
        // A dialog opened from the history hides its own history button and carries the entry's
        // date as the date field's tag.
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.meas_history).getVisibility());
        assertEquals(day(-3), dialog.requireView().findViewById(R.id.meas_window_date).getTag());
        dialog.requireView().findViewById(R.id.meas_window_date).performClick();
        idle();
        RecyclerView strip = ((DatePickerTimeline) dialog.requireView().findViewById(R.id.datePickerTimeline)).getTimelineView();
        // Today is the last position, so itemCount - 4 is day(-3), the edited entry's day. The
        // assertion checks that the strip opens with that day centred.
        View entryDay = strip.findViewHolderForAdapterPosition(strip.getAdapter().getItemCount() - 4).itemView;
        assertEquals(strip.getWidth() / 2, entryDay.getLeft() + entryDay.getWidth() / 2);
        save(dialog, "81.75");
        h = controller[0].get();
        // The edit replaces the value on the same date instead of adding a row, so there are still
        // three rows.
        assertEquals(List.of(day(-10) + "=82", day(-3) + "=81.75", day(0) + "=80.5"), rows("measure_weight"));
        assertEquals(List.of("80.5", "81.75", "82"), historyValues(h));

        historyRow(h, "82").findViewById(R.id.mes_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(h.getString(R.string.delete_result), text(confirm.findViewById(R.id.del_item_title).getRootView(), R.id.del_item_title));
        // The negative button leaves the entry alone, which the count of three rows confirms.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, rows("measure_weight").size());

        historyRow(h, "82").findViewById(R.id.mes_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        h = controller[0].get();
        // Confirming deletes only the 82 entry, and the list shows the remaining two.
        assertEquals(List.of(day(-3) + "=81.75", day(0) + "=80.5"), rows("measure_weight"));
        assertEquals(List.of("80.5", "81.75"), historyValues(h));

        // Saved on another day, the entry moves there.
        row = historyRow(h, "81.75");
        row.findViewById(R.id.mes_history_item_menu_button).performClick();
        row.findViewById(R.id.mes_edit).performClick();
        idle();
        dialog = (DialogFragment) h.getSupportFragmentManager().findFragmentByTag("measure_weight");
        dialog.requireView().findViewById(R.id.meas_window_date).performClick();
        idle();
        // Picking a different day before saving changes the stored date of the edited row, so
        // day(-3) disappears and day(-5) holds the new value.
        pickDay(dialog, -5);
        save(dialog, "81.5");
        assertEquals(List.of(day(-5) + "=81.5", day(0) + "=80.5"), rows("measure_weight"));
    }

    @Test
    public void cardsShowTheLastValueTheChangeAndTheLastFourPoints() {
        // Seeds weights for days -6 to -2 as 75 + d, that is 69, 70, 71, 72 and 73.
        for (int d = -6; d <= -2; d++) put("measure_weight", d, 75 + d);
        put("measure_fat", -1, 20);
        put("measure_fat", 0, 20);
        put("measure_biceps_left", -1, 35);
        MeasuringActivity a = openMeasuring();
        save(tapCard(a, "Left biceps, flexed", "measure_biceps_left"), "36");
        // Both saves fall on today, and the rows below show that the second one replaces the first
        // instead of adding another row.
        save(tapCard(a, "Left biceps, flexed", "measure_biceps_left"), "36.5");

        assertEquals(List.of(day(-1) + "=35", day(0) + "=36.5"), rows("measure_biceps_left"));
        TextView biceps = card(a, "Left biceps, flexed").findViewById(R.id.measuring_item_sub_result);
        // The change is 36.5 - 35 = +1.5. An increase carries a plus sign and is green, while the
        // drop in recordAMeasurementFromTheDrawer is red.
        assertEquals("+1.5 cm", biceps.getText().toString());
        assertEquals(Color.GREEN, biceps.getCurrentTextColor());

        View weight = card(a, "Weight");
        assertEquals("73 kg", text(weight, R.id.measuring_item_result));
        // Of the five weights only the last four, 70 to 73, reach the card's chart, and the card
        // shows the newest, 73.
        assertEquals(List.of(70f, 71f, 72f, 73f), points(weight.findViewById(R.id.measuring_item_sub_linechart)));
        View fat = card(a, "Body fat");
        assertEquals("20 %", text(fat, R.id.measuring_item_result));
        // Two equal values of 20 leave the change text empty instead of showing a zero.
        assertEquals("", text(fat, R.id.measuring_item_sub_result));
        View thigh = card(a, "Left thigh");
        assertEquals("", text(thigh, R.id.measuring_item_result));
        // With no rows at all, the result is blank and the chart shows two zero points.
        assertEquals(List.of(0f, 0f), points(thigh.findViewById(R.id.measuring_item_sub_linechart)));
    }

    @Test
    public void theDialogSavesOnlyANumberAndClosesEitherWay() {
        MeasuringActivity a = openMeasuring();
        DialogFragment dialog = tapCard(a, "Weight", "measure_weight");
        // Saving an empty value dismisses the dialog without writing a row.
        save(dialog, "");
        assertNull(dialog.getDialog());
        assertTrue(rows("measure_weight").isEmpty());

        dialog = tapCard(a, "Weight", "measure_weight");
        ((EditText) dialog.requireView().findViewById(R.id.meas_window_value)).setText("81");
        // Cancel also dismisses the dialog and drops the typed 81.
        dialog.requireView().findViewById(R.id.meas_cancel).performClick();
        idle();
        assertNull(dialog.getDialog());
        assertTrue(rows("measure_weight").isEmpty());

        dialog = tapCard(a, "Weight", "measure_weight");
        EditText value = dialog.requireView().findViewById(R.id.meas_window_value);
        // Appending through the Editable runs the field's input filters. Of the seven keys, the 0
        // after 95 and the final 3 are rejected, which leaves 95.12.
        for (String key : new String[]{"9", "5", "0", ".", "1", "2", "3"}) value.getText().append(key);
        assertEquals("95.12", value.getText().toString());
        value.selectAll();
        value.getText().replace(0, value.length(), "8");
        value.getText().append("1");
        assertEquals("81", value.getText().toString());
        // Pressing Enter in the field saves and closes, the same as the save button.
        value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertNull(dialog.getDialog());
        assertEquals(List.of(day(0) + "=81"), rows("measure_weight"));
        assertEquals("81 kg", text(card(a, "Weight"), R.id.measuring_item_result));
    }

    @Test
    public void theRulerAndTheDateStripSetTheEntry() {
        put("measure_weight", -1, 72.8);
        MeasuringActivity a = openMeasuring();
        DialogFragment dialog = tapCard(a, "Weight", "measure_weight");
        View v = dialog.requireView();
        SeekBar ruler = v.findViewById(R.id.rulerValuePicker);
        // The ruler starts from the last stored value as a whole number, 72 for 72.8. Moving it
        // writes the new number into the value field.
        assertEquals(72, ruler.getProgress());
        ruler.setProgress(75);
        assertEquals("75", text(v, R.id.meas_window_value));

        DatePickerTimeline picker = v.findViewById(R.id.datePickerTimeline);
        assertEquals(View.GONE, picker.getVisibility());
        v.findViewById(R.id.meas_window_date).performClick();
        idle();
        assertEquals(View.VISIBLE, picker.getVisibility());
        Calendar first = Calendar.getInstance();
        first.add(Calendar.YEAR, -1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        RecyclerView strip = picker.getTimelineView();
        // The strip covers every day from the first of the month a year back up to today,
        // inclusive. The day count is rounded so that a daylight-saving hour does not change it.
        assertEquals(Math.round((Calendar.getInstance().getTimeInMillis() - first.getTimeInMillis()) / 86400000.0) + 1, strip.getAdapter().getItemCount());

        pickDay(dialog, -40);
        // The chosen day is kept as the date field's tag and is the date that save writes.
        assertEquals(day(-40), v.findViewById(R.id.meas_window_date).getTag());
        save(dialog, "74");
        assertEquals(List.of(day(-40) + "=74", day(-1) + "=72.8"), rows("measure_weight"));
    }

    @Test
    public void theHistoryShowsTheStoredPeriod() {
        // Eight fat values, 10 to 17, are stored at these offsets, so today holds 10 and the
        // oldest holds 17.
        int[] offsets = {0, -30, -31, -90, -91, -180, -181, -400};
        for (int i = 0; i < offsets.length; i++) put("measure_fat", offsets[i], 10 + i);
        // Each longer period adds the next pair of offsets. Days -30, -90 and -180 fall inside the
        // shorter periods, -31, -91 and -181 fall just outside them, and period 3 reaches back to
        // -400.
        int[] counts = {2, 4, 6, 8};
        for (int period = 0; period < 4; period++) {
            // commit writes the preference synchronously, so the activity built next already reads
            // the chosen period.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("HISTORY_SELECTED_DAY", period).commit();
            MeasuringHistoryActivity h = next(MeasuringHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeasuringHistoryActivity.class)
                    .putExtra("name", "measure_fat").putExtra("unit", "%").putExtra("toolbar_title", "Body fat"));
            assertEquals(period, ((Spinner) h.findViewById(R.id.history_spiner)).getSelectedItemPosition());
            List<Float> points = points(h.findViewById(R.id.history_lineChart));
            assertEquals(counts[period], points.size());
            // The chart is ordered oldest first, so its last point is always today's value of 10
            // whatever the period.
            assertEquals(10f, points.get(points.size() - 1), 0);
            assertEquals(counts[period], ((RecyclerView) h.findViewById(R.id.history_recyclerView)).getAdapter().getItemCount());
            // Each history row shows the unit passed in the intent's "unit" extra.
            assertEquals("%", text(((RecyclerView) h.findViewById(R.id.history_recyclerView)).getChildAt(0), R.id.mes_history_item_ed));
        }
    }

    /**
     * Collects the value text of every attached history row in list order, which is newest first.
     */
    static List<String> historyValues(MeasuringHistoryActivity h) {
        RecyclerView rv = h.findViewById(R.id.history_recyclerView);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) list.add(text(rv.getChildAt(i), R.id.mes_history_item_value));
        return list;
    }
}
