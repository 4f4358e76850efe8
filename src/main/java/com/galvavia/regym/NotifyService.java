/*
 * Runs two background jobs whenever the system asks this service to trim memory. The first uploads
 * the app's SQLite database to the Google Drive app-data folder if auto-backup is on, some network
 * is connected and no backup is stored yet for today. The second posts an ongoing "timer running"
 * notification if the timer is started and the user enabled timer notifications. The last
 * successful backup day is kept in default SharedPreferences as a year.month.day string. The
 * backupInProgress field is shared between the trigger and the task listeners so that uploads do
 * not overlap.
 */
package com.galvavia.regym;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotifyService extends Service {

    /**
     * Guards against starting a second upload while one is running. It is set just before the
     * upload task starts and cleared by whichever listener fires, success or failure.
     */
    private boolean backupInProgress = false;

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
    }

    /**
     * Any bind request throws here, so clients have to start this service rather than bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    public boolean stopService(Intent intent) {
        return super.stopService(intent);
    }

    /**
     * This is the only trigger for both jobs in this file, and any trim level fires them. The
     * backup call returns at once because the upload runs on its own thread, so the notification
     * check follows without waiting for it.
     */
    @Override
    public void onTrimMemory (int level) {
        super.onTrimMemory(level);
        if(checkConnection()){
            createCloudBackup();
        }
        if(isTimerNotifyShow()){
            sendNotif();
        }

    }


    /**
     * Returns true only when both the notification switch and the timer-started flag are set. Both
     * default to false, so a missing key counts as off.
     */
    boolean isTimerNotifyShow(){
        boolean res = false;

        Context context = getBaseContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        boolean now_show_timer_notify;
        now_show_timer_notify = sharedPref.getBoolean("SHOW_TIMER_NOTIFY", false);
        boolean now_timer_stated;
        now_timer_stated = sharedPref.getBoolean("TIMER_STARTED", false);

        if(now_timer_stated&&now_show_timer_notify){
            res = true;
        }
        return res;
    }

    @SuppressLint({"StringFormatMatches", "UnspecifiedImmutableFlag"})
    void sendNotif()
    {
        Context context = getBaseContext();
        // The id is the milliseconds since boot, cast to int, so each call produces a new id. On
        // API 26+ the active-notification check below is what keeps notifications from stacking.
        int notificationId = (int) SystemClock.elapsedRealtime();
        // API 26+ needs a channel before posting. Creating it on every call does no harm, because
        // re-creating an existing channel id keeps the settings the channel already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String NOTIFICATION_CHANNEL_ID = "ReGYMTimerNotify";
            String channelName = "ReGYM";

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableLights(true);
            int lockScreenVisibility = notificationChannel.getLockscreenVisibility();
            notificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(notificationChannel);

            Intent notificationIntent = new Intent(context, ScrollingActivity.class);
            int requestID = 100;
            PendingIntent pendingIntent;
            // A tap opens ScrollingActivity. FLAG_IMMUTABLE is required for PendingIntents on
            // recent Android versions.
            pendingIntent = PendingIntent.getActivity(context, requestID, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.logo_round);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setLargeIcon(icon)
                    .setSmallIcon(R.drawable.notify_small_icon)
                    .setContentTitle(this.getString(R.string.timer_running))
                    .setContentText(this.getString(R.string.timer_running_content))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setOngoing(true)
                    .setAutoCancel(true);


            //Check if not already shown
            StatusBarNotification[] a = mNotificationManager.getActiveNotifications();
            // The check covers every active notification of this app, not only the timer one. Any
            // other notification the app is showing therefore also suppresses this post.
            if (a.length <= 0) {
                mNotificationManager.notify(notificationId, mBuilder.build());
            }

        } else {

            // Pre-Oreo path. No channel is needed, and NotificationCompat ignores the channel id
            // on these versions.
            NotificationManagerCompat mNotificationManager =
                    NotificationManagerCompat.from(context);


            Intent notificationIntent = new Intent(context, ScrollingActivity.class);
            PendingIntent pendingIntent;
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 9809, so
            // the tap target is rebuilt on each call.
            pendingIntent = PendingIntent.getActivity(context, 9809, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            String NOTIFICATION_CHANNEL_ID = "ReGYMTimerNotify";

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.logo_round);

            final Notification builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notify_small_icon)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(icon)
                    .setContentTitle(this.getString(R.string.timer_running))
                    .setContentText(this.getString(R.string.timer_running_content))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build();

            // The app's notifications are cleared and the notification is reposted under the fixed
            // id 9809, so repeated calls replace it instead of adding another one.
            mNotificationManager.cancelAll();
            mNotificationManager.notify(9809, builder);

        }
    }


    /**
     * Starts at most one upload at a time and at most one successful backup per day. The stored
     * date is written only after a successful upload, so a failed attempt is retried on the next
     * trim callback.
     */
    public void createCloudBackup(){
        Context context = getBaseContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean auto_backup = sharedPref.getBoolean("AUTOSAVE_DATABASE_GDRIVE", false);
        if(auto_backup){
            String backup_date = sharedPref.getString("AUTOSAVE_DATABASE_DATE_GDRIVE", "");
            // Today's date in the same year.month.day pattern as the stored value. The stored
            // default is "", which never matches, so the first enabled run always proceeds to the
            // sign-in check.
            String df = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());

            if(backup_date!=null && !backup_date.equals(df) && !backupInProgress){
                // A previous Google sign-in is required. Without one the method returns without
                // touching the flag or the stored date.
                GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
                if(lastAccount!=null) {
                    // The DRIVE_APPDATA scope only reaches the hidden app-data folder, which
                    // matches the appDataFolder parent set in saveFileOnDrive.
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Collections.singleton(DriveScopes.DRIVE_APPDATA));
                    credential.setSelectedAccount(lastAccount.getAccount());
                    Drive googleDriveService = new Drive.Builder(new com.google.api.client.http.javanet.NetHttpTransport(), new GsonFactory(), credential).setApplicationName("ReGYM").build();
                    // Set before the task starts, so a trim callback that arrives mid-upload sees
                    // the flag and skips.
                    backupInProgress = true;
                    Task<Void> task = saveFileOnDrive(googleDriveService);
                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // The date is recomputed at completion rather than reusing the earlier
                            // value. If an upload runs past midnight, the new day is the one
                            // stored.
                            String df = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
                            sharedPref.edit().putString("AUTOSAVE_DATABASE_DATE_GDRIVE", df).apply();
                            backupInProgress = false;
                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Clearing the flag without saving the date lets the next trigger try
                            // again.
                            backupInProgress = false;
                            Toast.makeText(getApplicationContext(),"Автосохранение в облако не удалось", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }


    /**
     * Runs the upload on a new single-thread executor and returns a Task that fails with whatever
     * exception the Drive call throws. Calling shutdown right after submission still lets the
     * queued upload finish, and then the thread ends.
     */
    public Task<Void> saveFileOnDrive(final Drive googleDriveService) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Task<Void> task = Tasks.call(executor, new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();

                Date currentTime = Calendar.getInstance().getTime();

                // The name follows the pattern regym_yyyy.MM.dd_HH;mm_.db. Every backup creates a
                // new Drive file, and two uploads within the same minute get the same name.
                fileMetadata.setName("regym_" + new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.US).format(currentTime) + "_" + ".db");

                fileMetadata.setParents(Collections.singletonList("appDataFolder"));
                // Uploads the file regym.db from the app's databases directory as it is on disk at
                // that moment.
                final String filePath = getApplicationContext().getDatabasePath("regym.db").getPath();
                java.io.File fl = new java.io.File(filePath);
                FileContent mediaContent = new FileContent("application/db", fl);

                // Only the id field is requested, which keeps the Drive response small.
                com.google.api.services.drive.model.File file = googleDriveService.files().create(fileMetadata, mediaContent)
                        .setFields("id")
                        .execute();
                return null;
            }
        });
        executor.shutdown();
        return task;
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false if the array is empty or
     * none are connected. It does not check whether the internet can actually be reached.
     */
    boolean checkConnection ()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

        for (int i=0 ; i<networkInfo.length; i++)
        {
            if (networkInfo[i].getState()==NetworkInfo.State.CONNECTED)
            {
                return true;
            }
        }
        return false;
    }


}
