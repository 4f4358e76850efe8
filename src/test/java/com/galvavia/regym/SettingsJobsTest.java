/*
 * Drives the app's settings, backup, purchase and language screens end to end under Robolectric,
 * starting each test from a freshly set-up main activity and following the intents each screen
 * starts into the next one. Helpers open screens by clicking real views, advance the main looper,
 * find dialog fragments by tag and read the app database directly. The pay and storeGives helpers
 * write fake billing state into ScrollingActivity's static fields, and the Store subclass records
 * billing launches instead of reaching a store. setUp saves the shared payment and billing client
 * and clears the sku map, and tearDown puts them back, so one test's fake purchase or store does
 * not reach the next test.
 */
package com.galvavia.regym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.app.adprogressbarlib.AdCircleProgress;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.galvavia.regym.Fragments.PurchaseModalFragment;
import com.galvavia.regym.helpers.Payment;
import com.galvavia.regym.helpers.ViewUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Jobs of settings, backups, purchase and language, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Class name of the Google sign-in screen; signIns and the paid drive test compare started
     * components against it.
     */
    static final String SIGN_IN = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";
    /**
     * Purchase time in epoch milliseconds written into every fake purchase; the activation test
     * passes the same value to ViewUtils.getSubscribeEndDate, so the expected end dates start from
     * the same moment the app reads.
     */
    static final long BOUGHT = 1706695200000L;

    Context app;
    SharedPreferences prefs;
    /**
     * Kept so tests can pause, stop, destroy or restart the main screen and trigger the work it
     * does at those lifecycle steps.
     */
    ActivityController<ScrollingActivity> mainCtl;
    ScrollingActivity main;
    Locale locale;
    Payment payment;
    BillingClient billing;

    @Before
    public void setUp() {
        // Saved so tearDown can undo any change a test makes to the default locale, such as the
        // language test's restart.
        locale = Locale.getDefault();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Cleared before the main activity is built, so it starts with no store details left over
        // from an earlier test; storeGives fills the map afterwards.
        ScrollingActivity.mSkuDetailsMap.clear();
        mainCtl = Robolectric.buildActivity(ScrollingActivity.class).setup();
        main = mainCtl.get();
        // Runs work that onCreate and onResume posted to the main looper before any test reads
        // state.
        idle();
        // The values the activity set up are kept here because tests swap them through pay or a
        // Store, and tearDown must restore them.
        payment = ScrollingActivity.payment;
        billing = ScrollingActivity.mBillingClient;
    }

    /** The app's statics outlive a test: what a test set in them goes back. */
    @After
    public void tearDown() {
        Locale.setDefault(locale);
        ScrollingActivity.payment = payment;
        ScrollingActivity.mBillingClient = billing;
        ScrollingActivity.mSkuDetailsMap.clear();
    }

    static void idle() {
        // Advances fake time by 100 ms, running posted tasks due within that window; longer
        // delays, such as the five-second reminder, need their own idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes the oldest started intent still queued on that activity's shadow, so consecutive
        // calls walk through the screens in launch order; a null intent makes the next line throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The target is built from the same intent so its extras and flags reach it; setup runs
        // create, start and resume.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals text, or null if
     * none matches; a substring is not enough.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void click(Activity a, int id) {
        // Idling afterwards lets handlers that post work, such as starting activities or showing
        // dialogs, complete before the caller checks.
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The drawer's Settings item. */
    PreferencesActivity openSettings() {
        // The drawer item is found by its label rather than an id, and performClick fires whether
        // or not the drawer is open.
        withText(main.getWindow().getDecorView(), main.getString(R.string.lbl_drawer_settings)).performClick();
        return follow(main, PreferencesActivity.class);
    }

    PreferencesActivityBackup openBackups() {
        PreferencesActivity settings = openSettings();
        // On the settings screen this id is the row that opens the backup screen; the backup
        // screen reuses the same id for its save row.
        click(settings, R.id.pref_save);
        return follow(settings, PreferencesActivityBackup.class);
    }

    PurchaseActivity openPurchase() {
        PreferencesActivity settings = openSettings();
        click(settings, R.id.pref_purchase);
        return follow(settings, PurchaseActivity.class);
    }

    static DialogFragment dialog(FragmentActivity a, String tag) {
        // Fragment transactions commit asynchronously, so the looper is idled before the lookup;
        // the result is null when no fragment carries the tag.
        idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static CheckBox row(DialogFragment d, int position) {
        // The list view is looked up inside the dialog window, not the activity layout.
        ListView list = d.getDialog().findViewById(R.id.pref_restore_listView);
        // getChildAt counts laid-out row views, so position is only valid for rows currently on
        // screen.
        return list.getChildAt(position).findViewById(R.id.fragment_database_checkBox);
    }

    File folder() {
        // Folder the backup screen is expected to write local backups into; tests compare its
        // listing with what the screen shows.
        return new File(app.getExternalCacheDir(), "regym");
    }

    void allowStorage() {
        // Without these grants the backup screen is expected to write no file, as
        // backupRowsTellWhatIsMissing checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    int calendarRows() {
        // Opens its own helper connection, separate from the activity's, and closes the cursor and
        // database before returning the count.
        SQLiteDatabase db = new DataBaseHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM calendar", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    void addTodayExercise() {
        SQLiteDatabase db = new DataBaseHelper(app).getWritableDatabase();
        // The date is bound from ScrollingActivity.squeryDate, so the new row falls on the day the
        // main screen shows; exercise_id 1 is the exercise whose pictures cardPicture expects.
        db.execSQL("INSERT INTO calendar (exercise_id, training_date) VALUES (1, ?)", new Object[]{ScrollingActivity.squeryDate});
        db.close();
    }

    /** Billing set to paid by test code: an acknowledged purchase of the sku. */
    static void pay(String sku) throws Exception {
        // A fresh Payment replaces the static, so earlier purchases in the same test are dropped
        // rather than added to.
        Payment payment = new Payment();
        // The purchases list is private, so it is reached and overwritten through reflection.
        Field list = Payment.class.getDeclaredField("purchasesList");
        list.setAccessible(true);
        // purchaseState 1 with acknowledged true and purchaseTime BOUGHT; a mutable ArrayList is
        // stored in case the app changes the list.
        list.set(payment, new ArrayList<>(Arrays.asList(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseTime\":" + BOUGHT
                + ",\"purchaseState\":1,\"acknowledged\":true,\"purchaseToken\":\"t\"}", "s"))));
        ScrollingActivity.payment = payment;
    }

    /** The store's answer to the details query. */
    static void storeGives(String sku, String price) throws Exception {
        // The details JSON carries only productId, type subs and price; the price string is what
        // the purchase screen is expected to display verbatim.
        ScrollingActivity.mSkuDetailsMap.put(sku, new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price + "\"}"));
    }

    /** Request codes of the Google sign-in screens started, newest first. */
    static List<Integer> signIns(Activity a) {
        List<Integer> codes = new ArrayList<>();
        // Drains the shadow's whole for-result queue, keeping only sign-in request codes, so a
        // second call right after returns an empty list.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(SIGN_IN)) codes.add(r.requestCode);
        return codes;
    }

    /** A billing client that keeps the screens it was asked to start the billing flow from. */
    static class Store extends BillingClient {
        /**
         * Activities passed to launchBillingFlow, in call order; empty means no billing flow was
         * started.
         */
        final List<Activity> flows = new ArrayList<>();
        /**
         * Returns a default-built result rather than calling any store.
         */
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { flows.add(a); return BillingResult.newBuilder().build(); }
        @Override public int getConnectionState() { return 0; }
        @Override public BillingResult isFeatureSupported(String f) { return null; }
        @Override public Purchase.PurchasesResult queryPurchases(String t) { return null; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
        /**
         * The listener is never called, so the app never learns of a connected store and must work
         * from the details already in the static map.
         */
        @Override public void startConnection(BillingClientStateListener l) { }
        @Override public boolean isReady() { return false; }
    }

    @Test
    public void languageChosenInSettingsRestartsTheAppInThatLanguage() {
        // A fresh preference file leaves the language spinner on position 0.
        PreferencesActivity settings = openSettings();
        Spinner spinner = settings.findViewById(R.id.language_spinner);
        assertEquals(0, spinner.getSelectedItemPosition());

        // Position 3 is expected to raise a restart dialog and to store "en" once answered.
        spinner.setSelection(3);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(withText(dialog.getWindow().getDecorView(), settings.getString(R.string.restart)));
        // The negative answer stores the choice but must not restart anything, which the two
        // asserts below check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("en", prefs.getString("SELECTED_LANGUAGE", ""));
        // The application-level queue is checked, so a restart started from any context would be
        // caught here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Position 5 with the positive answer is expected to store "ru" and restart the main
        // screen.
        spinner.setSelection(5);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("ru", prefs.getString("SELECTED_LANGUAGE", ""));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP on the restart intent makes the main screen replace the stack
        // rather than stack a second copy.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Building the restarted screen from that intent checks that its configuration picks up
        // the stored language and that settings reselects position 5 from the preference.
        ScrollingActivity restarted = Robolectric.buildActivity(ScrollingActivity.class, restart).setup().get();
        assertEquals("ru", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(5, ((Spinner) openSettings().findViewById(R.id.language_spinner)).getSelectedItemPosition());
    }

    static Bitmap pixels(Drawable d) {
        // The drawable must report a positive intrinsic size; both bitmaps are ARGB_8888 so sameAs
        // compares like with like.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    // The ImageView shows the body vector as its finder draws it.
    static boolean shows(ImageView v, int vector) {
        ImageView drawing = new ImageView(v.getContext());
        // VectorChildFinder puts the vector onto the scratch ImageView; the two drawables then
        // match only if they render to the same pixels at the same size.
        new VectorChildFinder(v.getContext(), vector, drawing);
        return pixels(v.getDrawable()).sameAs(pixels(drawing.getDrawable()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sexChosenInSettingsSwitchesTheBodyDrawings() {
        // Before any change, the main screen's front body is drawn from body_front.
        ImageView front = main.findViewById(R.id.body_front);
        assertTrue(shows(front, R.drawable.body_front));
        PreferencesActivity settings = openSettings();
        Spinner spinner = settings.findViewById(R.id.main_sex_spinner);
        // The sex spinner offers exactly two entries.
        assertEquals(2, spinner.getCount());

        // Position 1 is expected to store "female" immediately.
        spinner.setSelection(1);
        idle();

        assertEquals("female", prefs.getString("SETTINGS_SEX", ""));
        // The main screen is destroyed and rebuilt because it picks the body drawings when it is
        // set up.
        mainCtl.pause().stop().destroy();
        mainCtl = Robolectric.buildActivity(ScrollingActivity.class).setup();
        main = mainCtl.get();
        front = main.findViewById(R.id.body_front);
        assertTrue(shows(front, R.drawable.body_front_girl));
        Spinner again = openSettings().findViewById(R.id.main_sex_spinner);
        // The reopened settings screen must select the first entry of the female value array from
        // the stored preference.
        assertEquals(settings.getResources().getStringArray(R.array.sex_value_female)[0], again.getSelectedItem());
    }

    @Test
    public void timerNotificationSwitchedOffKeepsTheRunningTimerQuiet() {
        // The main screen starts NotifyService during setup; the service is built from that exact
        // intent.
        NotifyService service = Robolectric.buildService(NotifyService.class, shadowOf(main).getNextStartedService()).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PreferencesActivity settings = openSettings();
        Switch notify = settings.findViewById(R.id.notify_switch);
        assertTrue(notify.isChecked());
        // The click flips the switch off and must write false at once; the default of true makes
        // the assert pass only if false was stored.
        notify.performClick();
        assertFalse(prefs.getBoolean("SHOW_TIMER_NOTIFY", true));

        // top_left opens the timer dialog tagged "timer", whose start button sets TIMER_STARTED.
        click(main, R.id.top_left);
        dialog(main, "timer").getDialog().findViewById(R.id.timerdialog_startButton).performClick();
        idle();
        assertTrue(prefs.getBoolean("TIMER_STARTED", false));
        // TRIM_MEMORY_UI_HIDDEN is the callback the service gets when the app's UI goes to the
        // background; with the switch off no notification may be posted.
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /** The picture resource on today's first card, after the main screen comes back. */
    int cardPicture() throws Exception {
        // A full pause, stop, restart, start and resume cycle makes the main screen reload its
        // cards with the current preferences.
        mainCtl.pause().stop().restart().start().resume();
        // Real sleeps between idles give background image loading time to finish and post its
        // result; twenty rounds of 50 ms allow about one second.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        View page = null;
        // Picks the TitlePageFragment for PAGE_START that has a view; page stays null if none
        // does, and the next line then throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TitlePageFragment && f.getView() != null && f.getArguments().getInt("num") == ScrollingActivity.PAGE_START)
                page = f.getView();
        ImageView image = page.findViewById(R.id.main_item_top_gm_image);
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        while (shadowOf(b).getCreatedFromBitmap() != null) b = shadowOf(b).getCreatedFromBitmap();
        return shadowOf(b).getCreatedFromResId();
    }

    @Test
    public void photoSwitchPutsTheMuscleGroupPictureOnTheCards() throws Exception {
        // A device creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // One calendar row for today gives the main page a first card to inspect.
        addTodayExercise();
        // With the switch off, exercise 1's own picture ex_pic_1 is expected; with it on, the card
        // switches to the gm_pectorals muscle group picture.
        assertEquals(R.drawable.ex_pic_1, cardPicture());
        Switch photo = openSettings().findViewById(R.id.pref_interface_photo_switch);
        assertFalse(photo.isChecked());

        photo.performClick();

        assertTrue(prefs.getBoolean("SHOW_PHOTO_ON_MAIN_SCREEN", false));
        assertEquals(R.drawable.gm_pectorals, cardPicture());
    }

    @Test
    public void backupCopiesTheDatabaseIntoTheBackupFolder() throws Exception {
        allowStorage();
        PreferencesActivityBackup backups = openBackups();
        // Before any backup exists the subtitle shows the no-last-file text.
        assertEquals(backups.getString(R.string.restore_last_file_null), text(backups, R.id.bacup_local_restore_subtitle));

        click(backups, R.id.pref_save);

        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        String name = files[0].getName();
        // Four-digit year, then two-digit month, day, hour and minute, with a semicolon between
        // hour and minute and a .db suffix.
        assertTrue(name, name.matches("\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d;\\d\\d\\.db"));
        // The backup must be a byte-for-byte copy of the app database regym.db.
        assertTrue(Arrays.equals(Files.readAllBytes(app.getDatabasePath("regym.db").toPath()), Files.readAllBytes(files[0].toPath())));
        assertEquals(backups.getString(R.string.create_backup_in_folder) + "\n" + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        // The name is parsed back in the US locale, then formatted with the screen's pattern in
        // the default locale; both keep only minutes, so the round trip matches what the screen
        // shows.
        Date made = new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.US).parse(name);
        assertEquals(backups.getString(R.string.restore_last_file) + " " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault()).format(made),
                text(backups, R.id.bacup_local_restore_subtitle));
    }

    @Test
    public void automaticBackupLandsWhereTheBackupScreenLists() {
        allowStorage();
        PreferencesActivityBackup backups = openBackups();
        Switch auto = backups.findViewById(R.id.backup_local_switch);
        assertFalse(auto.isChecked());
        // Turning the switch on must write the preference at once.
        auto.performClick();
        assertTrue(prefs.getBoolean("AUTOSAVE_DATABASE_LOCAL", false));

        // Destroying the main screen is expected to write the automatic backup, named with an
        // auto.db ending.
        mainCtl.pause().stop().destroy();

        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().endsWith("auto.db"));
        // A new backup screen is built directly, without settings, so it reads the folder afresh.
        backups = Robolectric.buildActivity(PreferencesActivityBackup.class).setup().get();
        assertTrue(text(backups, R.id.bacup_local_restore_subtitle).startsWith(backups.getString(R.string.restore_last_file) + " "));
        click(backups, R.id.pref_restore);
        // The restore dialog uses tag "Restore" and must list the single automatic backup.
        assertEquals(1, ((ListView) dialog(backups, "Restore").getDialog().findViewById(R.id.pref_restore_listView)).getCount());
    }

    @Test
    public void restoreBringsBackTheChosenBackup() {
        allowStorage();
        PreferencesActivityBackup backups = openBackups();
        // The backup is taken before the extra row is added, so restoring it must bring the count
        // back to before.
        int before = calendarRows();
        click(backups, R.id.pref_save);
        addTodayExercise();
        assertEquals(before + 1, calendarRows());

        // A backup ticked, then unticked when the list opens again, is not restored.
        click(backups, R.id.pref_restore);
        // The tick survives cancelling, as the reopened list shows below; unticking it and
        // confirming must then restore nothing.
        row(dialog(backups, "Restore"), 0).performClick();
        dialog(backups, "Restore").getDialog().findViewById(R.id.pref_restore_cancelButton).performClick();
        click(backups, R.id.pref_restore);
        CheckBox ticked = row(dialog(backups, "Restore"), 0);
        assertTrue(ticked.isChecked());
        ticked.performClick();
        // pref_restore_deleteButton is the confirm button in both the restore and delete dialogs.
        dialog(backups, "Restore").getDialog().findViewById(R.id.pref_restore_deleteButton).performClick();
        idle();
        // With no row ticked the restore reports restore_no_file and the database keeps the added
        // row.
        assertEquals(backups.getString(R.string.restore_no_file), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, calendarRows());

        click(backups, R.id.pref_restore);
        DialogFragment restore = dialog(backups, "Restore");
        // Ticking the only backup and confirming restores it, closes the dialog and reports the
        // restored file's path.
        row(restore, 0).performClick();
        restore.getDialog().findViewById(R.id.pref_restore_deleteButton).performClick();
        idle();

        assertEquals(before, calendarRows());
        // listFiles()[0] is the restored file because only one backup exists in this test.
        assertEquals(backups.getString(R.string.file_restored) + "\n" + folder().listFiles()[0].getPath(), ShadowToast.getTextOfLatestToast());
        assertFalse(restore.isAdded());
    }

    @Test
    public void deleteRemovesTheChosenBackups() throws Exception {
        allowStorage();
        PreferencesActivityBackup backups = openBackups();
        click(backups, R.id.pref_save);
        File recent = folder().listFiles()[0];
        // A second backup is made by copying the first under an older name, giving the list two
        // dated rows.
        File old = new File(folder(), "2020.01.02_09;30.db");
        Files.copy(recent.toPath(), old.toPath());

        click(backups, R.id.pref_delete);
        // The delete dialog reuses the "Restore" tag.
        DialogFragment delete = dialog(backups, "Restore");
        // Row 1 is expected to be the older file, so the list is expected newest first; its text
        // is the date in the same display format as the backup subtitle.
        CheckBox oldRow = row(delete, 1);
        assertEquals(new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault()).format(new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.US).parse("2020.01.02_09;30")),
                oldRow.getText().toString());
        oldRow.performClick();
        delete.getDialog().findViewById(R.id.pref_restore_deleteButton).performClick();
        idle();

        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(backups.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
        // After deletion the subtitle is expected to end with the remaining file's name.
        assertEquals(backups.getString(R.string.restore_last_file) + " " + recent.getName(), text(backups, R.id.bacup_local_restore_subtitle));
    }

    @Test
    public void backupRowsTellWhatIsMissing() {
        PreferencesActivityBackup backups = openBackups();
        click(backups, R.id.pref_save);
        // Without the storage grant no backup is written, and listFiles returns null because the
        // folder does not exist.
        assertNull(folder().listFiles());
        click(backups, R.id.pref_restore);
        // Restore and delete each toast their own empty message when there is nothing to act on.
        assertEquals(backups.getString(R.string.restore_no_files), ShadowToast.getTextOfLatestToast());
        click(backups, R.id.pref_delete);
        assertEquals(backups.getString(R.string.settings_restore_backup_last_empty), ShadowToast.getTextOfLatestToast());

        allowStorage();
        click(backups, R.id.pref_save);
        click(backups, R.id.pref_delete);
        // Confirming the delete dialog with no row ticked reports delete_no_file and keeps the
        // only backup.
        dialog(backups, "Restore").getDialog().findViewById(R.id.pref_restore_deleteButton).performClick();
        idle();
        assertEquals(backups.getString(R.string.delete_no_file), ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder().listFiles().length);
    }

    @Test
    public void unpaidDriveBackupShowsThePurchaseScreen() {
        PreferencesActivityBackup backups = openBackups();
        // Each of the four drive controls, without a purchase, must open the PurchaseModalFragment
        // tagged "Purchase"; cancel must remove it again.
        for (int id : new int[]{R.id.pref_save_gdrive, R.id.pref_restore_gdrive, R.id.pref_delete_gdrive, R.id.backup_gdrive_switch}) {
            click(backups, id);
            DialogFragment modal = dialog(backups, "Purchase");
            assertTrue(modal instanceof PurchaseModalFragment);
            modal.getDialog().findViewById(R.id.purchase_cancel).performClick();
            idle();
            assertNull(backups.getSupportFragmentManager().findFragmentByTag("Purchase"));
        }
        // The default of true makes this pass only if the unpaid switch click stored false.
        assertFalse(prefs.getBoolean("AUTOSAVE_DATABASE_GDRIVE", true));
        // None of the unpaid drive taps may start a sign-in.
        assertTrue(signIns(backups).isEmpty());

        click(backups, R.id.pref_save_gdrive);
        // The modal's buy button leads on to the purchase screen, which follow asserts.
        dialog(backups, "Purchase").getDialog().findViewById(R.id.purchase_buy).performClick();
        idle();
        follow(backups, PurchaseActivity.class);
    }

    @Test
    public void paidDriveActionsStartGoogleSignIn() throws Exception {
        // A lifetime purchase unlocks the drive actions.
        pay(ScrollingActivity.fullversion_SKU_id);
        PreferencesActivityBackup backups = openBackups();
        // Each control paired with the request code its sign-in is expected to use.
        int[][] rows = {{R.id.pref_save_gdrive, 2}, {R.id.pref_restore_gdrive, 3}, {R.id.pref_delete_gdrive, 4}, {R.id.backup_title3, 1}};
        ShadowActivity.IntentForResult signIn = null;
        for (int[] r : rows) {
            click(backups, r[0]);
            // Each click's sign-in intent is consumed here, so the next round reads the next one.
            signIn = shadowOf(backups).getNextStartedActivityForResult();
            assertEquals(r[1], signIn.requestCode);
            assertEquals(SIGN_IN, signIn.intent.getComponent().getClassName());
        }
        assertNull(backups.getSupportFragmentManager().findFragmentByTag("Purchase"));
        ((Switch) backups.findViewById(R.id.backup_gdrive_switch)).performClick();
        assertTrue(prefs.getBoolean("AUTOSAVE_DATABASE_GDRIVE", false));

        // No Google account here: the sign-in screen comes back without one.
        shadowOf(backups).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, backups.findViewById(R.id.backup_title_user).getVisibility());
        assertTrue(signIns(backups).isEmpty());
    }

    @Test
    public void purchaseScreenShowsTheStorePricesAndLaunchesBilling() throws Exception {
        // Details go into the static map before the purchase screen opens, since the Store never
        // answers a details query.
        storeGives(ScrollingActivity.fullversion_SKU_id, "€19.99");
        storeGives(ScrollingActivity.subscription_12_month, "€9.99");
        storeGives(ScrollingActivity.subscription_6_months, "€5.99");
        storeGives(ScrollingActivity.subscription_1_month, "€1.99");
        Store store = new Store();
        ScrollingActivity.mBillingClient = store;
        PurchaseActivity purchase = openPurchase();
        assertEquals("€19.99", text(purchase, R.id.pf_price));
        assertEquals("€9.99", text(purchase, R.id.py_price));
        assertEquals("€5.99", text(purchase, R.id.pm_price));
        assertEquals("€1.99", text(purchase, R.id.po_price));
        // Opened from settings, the screen hides the countdown ring that the reminder shows.
        assertEquals(View.GONE, purchase.findViewById(R.id.countTimer).getVisibility());

        // The yearly button must close the screen and launch billing exactly once, from the
        // purchase activity itself.
        click(purchase, R.id.p_year);

        assertTrue(purchase.isFinishing());
        assertEquals(Arrays.asList((Activity) purchase), store.flows);
    }

    @Test
    public void purchaseTapsNeedTheStoreDetailsAndANetwork() throws Exception {
        // Only the lifetime details are given, so the monthly price views stay empty.
        storeGives(ScrollingActivity.fullversion_SKU_id, "€19.99");
        Store store = new Store();
        ScrollingActivity.mBillingClient = store;
        PurchaseActivity purchase = openPurchase();
        assertEquals("€19.99", text(purchase, R.id.pf_price));
        assertEquals("", text(purchase, R.id.pm_price));
        assertEquals("", text(purchase, R.id.po_price));
        // A tap without store details still closes the screen but launches no billing flow.
        click(purchase, R.id.p_one_month);
        assertTrue(purchase.isFinishing());
        assertTrue(store.flows.isEmpty());

        // Every network the connectivity shadow knows is marked disconnected.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        purchase = openPurchase();
        // Now even the lifetime tap, which has details, keeps the screen open, launches nothing
        // and toasts the no-internet message.
        click(purchase, R.id.p_full);
        assertFalse(purchase.isFinishing());
        assertTrue(store.flows.isEmpty());
        assertEquals(purchase.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());

        pay(ScrollingActivity.fullversion_SKU_id);
        PreferencesActivityBackup backups = openBackups();
        // Reset so the identical earlier toast cannot satisfy the check below.
        ShadowToast.reset();
        // A paid drive save while offline must toast no internet and start no sign-in.
        click(backups, R.id.pref_save_gdrive);
        assertEquals(purchase.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        assertTrue(signIns(backups).isEmpty());
    }

    @Test
    public void reminderPurchaseScreenClosesOnlyAfterItsCountdown() {
        // With this counter at 1 the main screen is expected to open the purchase screen on its
        // own within five seconds of fake time.
        prefs.edit().putLong("PURCASHE_WINDOW_COUNTER", 1).apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent reminder = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), reminder.getComponent().getClassName());

        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, reminder).setup().get();
        AdCircleProgress ring = purchase.findViewById(R.id.countTimer);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // Two seconds into the countdown, back is ignored and the ring's progress lies strictly
        // between 0 and 5000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        purchase.onBackPressed();
        assertFalse(purchase.isFinishing());
        assertTrue(ring.getProgress() > 0 && ring.getProgress() < 5000);

        // Six seconds in total takes the ring to exactly 5000, after which a tap on it closes the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(5000f, ring.getProgress(), 0);
        ring.performClick();
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void settingsAndPurchaseScreenShowTheActivationState() throws Exception {
        PreferencesActivity settings = openSettings();
        // Without a purchase the title invites activation and the subtitle is empty.
        assertEquals(settings.getString(R.string.activate_full_version), text(settings, R.id.pref_purchase_title));
        assertEquals("", text(settings, R.id.pref_purchase_subtitle));

        // Each sku paired with its months; 0 marks the lifetime purchase, whose subtitle stays
        // empty.
        Object[][] owned = {{ScrollingActivity.subscription_12_month, 12}, {ScrollingActivity.subscription_6_months, 6}, {ScrollingActivity.fullversion_SKU_id, 0}};
        for (Object[] o : owned) {
            pay((String) o[0]);
            // Settings is reopened each round because a new payment replaced the static one.
            settings = openSettings();
            assertEquals(settings.getString(R.string.succefull_activated), text(settings, R.id.pref_purchase_title));
            // For the 12-month sku the expected subtitle is active_until, a space, then
            // ViewUtils.getSubscribeEndDate(BOUGHT, 12).
            String until = (int) o[1] == 0 ? "" : settings.getString(R.string.active_until) + " " + ViewUtils.getSubscribeEndDate(BOUGHT, (int) o[1]);
            assertEquals(until, text(settings, R.id.pref_purchase_subtitle));
        }

        // With a yearly subscription owned, only the lifetime button stays enabled, and the yearly
        // row shows its end date after a line break.
        pay(ScrollingActivity.subscription_12_month);
        PurchaseActivity purchase = openPurchase();
        assertTrue(purchase.findViewById(R.id.p_full).isEnabled());
        assertFalse(purchase.findViewById(R.id.p_year).isEnabled());
        assertFalse(purchase.findViewById(R.id.p_six_month).isEnabled());
        assertFalse(purchase.findViewById(R.id.p_one_month).isEnabled());
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.py_subtitle).getVisibility());
        assertTrue(text(purchase, R.id.py_subtitle).endsWith("\n" + ViewUtils.getSubscribeEndDate(BOUGHT, 12)));
    }
}
