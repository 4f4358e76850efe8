/*
 * Backs up and restores the app's SQLite database, regym.db, either as timestamped copies in a
 * local regym folder or as files in the signed-in user's Google Drive app-data space. onCreate
 * wires each settings row: local save copies the database straight away, while local restore and
 * delete open dialogs that list getLocalFiles() newest first. Drive save, restore and delete first
 * require a purchase, a connected network and a signed-in account; without an account the row
 * starts Google sign-in, and onActivityResult resumes the action by request code. Each Drive
 * action rebuilds the shared static googleDriveService before its work runs on a single-thread
 * executor, and the list adapters and dialogs exchange selections through static fields.
 */
package com.galvavia.regym;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galvavia.regym.Fragments.PurchaseModalFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** @noinspection ResultOfMethodCallIgnored*/
public class PreferencesActivityBackup extends AppCompatActivity {

    /**
     * Shows the signed-in account as name and email; hidden while no account is cached, and
     * tapping it starts an account switch.
     */
    TextView g_user_title;
    /**
     * Request codes passed with the sign-in intent; onActivityResult uses them to pick which Drive
     * action to resume once the user has signed in. REQUEST_CODE_SIGN_IN only refreshes the Drive
     * subtitle.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_SAVE = 2;
    private static final int REQUEST_RESTORE = 3;
    private static final int REQUEST_DELETE = 4;

    /**
     * Drive client read by saveFileOnDrive and by the static search, download and delete helpers,
     * which call it directly; every caller builds it for the current account before starting a
     * task.
     */
    static Drive googleDriveService;
    Context context;

    /**
     * Local backups ticked in the delete dialog: FileListAdapter adds and removes entries and
     * FragmentDelete deletes them. It is static, so it outlives a single dialog, and each dialog
     * clears it when its view is created.
     */
    private static ArrayList<File> files_delete=new ArrayList<>();
    /**
     * Drive files ticked in the Drive delete dialog, filled by FileListAdapterDeleteDrive and
     * handed to deleteDriveFile.
     */
    private static ArrayList<GoogleDriveFileHolder> files_delete_drive=new ArrayList<>();
    /**
     * Drive backup chosen in the Drive restore dialog, or null while no row is ticked.
     */
    private static GoogleDriveFileHolder file_restore_drive;

    /**
     * Local backup chosen in the restore dialog, or null. It is kept across dialog openings, so
     * reopening the dialog shows the same row ticked.
     */
    private static File file_restore;
    /**
     * The checkbox currently ticked in either restore list, used to untick it when another row is
     * chosen.
     */
    private static CheckBox checkBox_old;


    /**
     * Subtitle under the local restore row showing the newest local backup. It is static so
     * FragmentDelete.onDismiss can refresh it, and onDestroy nulls it.
     */
    private static TextView restore_subtitle;
    /**
     * Subtitle under the Drive restore row, written from setLastDriveFile's background result.
     */
    static TextView bacup_local_restore_subtitle_gdrive;

    /**
     * Local backup folder chosen in onCreate. getLocalFiles picks the same path on its own, so the
     * two choices must stay in sync.
     */
    File folder;

    /**
     * Binds the layout and sets up click handling for every row. It then shows the cached Google
     * account and, when a network is connected, starts loading the date of the Drive backup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences_backup);
        context = getApplicationContext();
        // getLocalFiles is static and reads the external cache directory from
        // ScrollingActivity.mctx, so this must be set before any backup list is built.
        ScrollingActivity.mctx=context;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Toolbar toolbar = findViewById(R.id.prefBack_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Asks for both storage permissions on entry; the save handler checks them again before it
        // writes.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);


        restore_subtitle=findViewById(R.id.bacup_local_restore_subtitle);

        final Switch switch_1=findViewById(R.id.backup_local_switch);
        // The switch starts from the stored autosave flag and writes every change straight back to
        // the default preferences.
        switch_1.setChecked(sharedPreferences.getBoolean("AUTOSAVE_DATABASE_LOCAL",false));
        switch_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("AUTOSAVE_DATABASE_LOCAL",isChecked).apply();
            }
        });

        final Switch switch_2=findViewById(R.id.backup_gdrive_switch);
        switch_2.setChecked(sharedPreferences.getBoolean("AUTOSAVE_DATABASE_GDRIVE",false));
        switch_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a purchase the Drive autosave flag is not written, and the purchase
                // dialog opens instead.
                if(ScrollingActivity.checkPurcashe()) {
                    sharedPreferences.edit().putBoolean("AUTOSAVE_DATABASE_GDRIVE", isChecked).apply();
                }
                else showPurchaseMesage();
            }
        });

        // On Android 11 (R) and later the backups live under regym in the app's external cache
        // directory; on older versions they live in a regym folder at the root of external
        // storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = new File(context.getExternalCacheDir(), "regym");
        } else {
            String root = Environment.getExternalStorageDirectory().toString();
            folder = new File(root + File.separator + "regym");
        }

        ConstraintLayout layout=findViewById(R.id.pref_save);
        TextView textView=findViewById(R.id.bacup_local_create_subtitle);
        // The folder path is shown only once the folder exists, which is after the first local
        // backup has created it.
        if (folder.exists())textView.setText(getString(R.string.backupFolder)+"\n"+folder.getPath());

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkCallingOrSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED
                // (-1), so > -1 means the permission is held. When either permission is missing
                // the tap does nothing.
                int permissionCheck = PreferencesActivityBackup.this.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                int permissionCheck2 = PreferencesActivityBackup.this.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(permissionCheck > -1 && permissionCheck2 > -1) {
                    String inFileName = context.getDatabasePath("regym.db").getPath();
                    String root = Environment.getExternalStorageDirectory().toString();
                    // If the folder cannot be created, pth stays at the external storage root and
                    // the backup is written there, outside the folder that getLocalFiles lists.
                    String pth=root;
                    boolean success = true;
                    if (!folder.exists()) {
                        success = folder.mkdirs();
                    }
                    if(success) pth=folder.getPath();
                    try {
                        Date currentDate = new Date();
                        // The pattern gives a 16-character stamp of year, month, day, hour and
                        // minute, zero-padded so that names sort in time order; Locale.US keeps
                        // the digits ASCII. Two saves in the same minute write to the same name,
                        // and the second replaces the first.
                        String dateS = new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.US).format(currentDate);
                        try (final FileInputStream in = new FileInputStream(new File(inFileName));
                             final OutputStream out = new FileOutputStream(pth+ File.separator + dateS + ".db")) {


                                // Copies the database in 1 KB chunks; read returns -1 at end of
                                // stream, which ends the loop.
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, length);
                                }
                                String msg=getString(R.string.create_backup_in_folder)+"\n"+pth+File.separator+dateS+".db";
                                Toast.makeText(PreferencesActivityBackup.this.context,msg,Toast.LENGTH_LONG).show();

                            // Refreshes the restore subtitle with the newest backup, which is
                            // element 0 because getLocalFiles sorts newest first.
                            if(getLocalFiles().size()>0) {
                                String last_backup_name=getString(R.string.restore_last_file)+ " "+ getLocalFiles().get(0).getName();
                                try {
                                    String fileName = getLocalFiles().get(0).getName();
                                    // The first 16 characters are the stamp written above. A
                                    // shorter name throws here. A name that does not parse makes
                                    // parse return null, so format throws. Both cases fall back to
                                    // showing the raw file name.
                                    String str_date = fileName.substring(0, 16);
                                    DateFormat formatter;
                                    formatter = new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.getDefault());
                                    Date date = formatter.parse(str_date, new ParsePosition(0));
                                    DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
                                    last_backup_name=getString(R.string.restore_last_file)+" "+dateFormat.format(date);
                                    restore_subtitle.setText(last_backup_name);
                                }catch (Exception ignored){restore_subtitle.setText(last_backup_name);}
                            }else restore_subtitle.setText(getString(R.string.restore_last_file_null));
                                out.flush();
                                // The output is flushed, and closed at the end of this block, only
                                // after the subtitle refresh above.

                        }
                    }
                    catch (IOException e) {
                        // Reached when the database file is missing as well as when a write fails;
                        // the user sees the fail_save toast.
                        e.printStackTrace();
                        Toast.makeText(PreferencesActivityBackup.this.context,R.string.fail_save,Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        ConstraintLayout layout_restore=findViewById(R.id.pref_restore);
        layout_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore dialog opens only when at least one local backup exists.
                if(getLocalFiles().size()>0) {
                    FragmentRestore dialogFragment = FragmentRestore.newInstance();
                    dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dialogFragment.show(getSupportFragmentManager(), "Restore");
                }else Toast.makeText(PreferencesActivityBackup.this.context,R.string.restore_no_files,Toast.LENGTH_LONG).show();
            }
        });

        ConstraintLayout layout_delete=findViewById(R.id.pref_delete);
        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = PreferencesActivityBackup.this.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                int permissionCheck2 = PreferencesActivityBackup.this.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // The delete dialog opens only when local backups exist; otherwise a toast
                    // reports that there are none.
                    if(getLocalFiles().size()>0) {
                        FragmentDelete dialogFragment = FragmentDelete.newInstance();
                        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        dialogFragment.show(getSupportFragmentManager(), "Restore");
                    }else Toast.makeText(PreferencesActivityBackup.this.context,R.string.settings_restore_backup_last_empty,Toast.LENGTH_LONG).show();
            }
        });

        ConstraintLayout layout_save_gdrive=findViewById(R.id.pref_save_gdrive);
        layout_save_gdrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drive save checks, in order, the purchase, a connected network and an account.
                // With no account, sign-in starts with REQUEST_SAVE, and onActivityResult calls
                // startSave afterwards.
                if(ScrollingActivity.checkPurcashe()) {

                    if(checkConnection()) {
                        GoogleSignInAccount g_account = GoogleSignIn.getLastSignedInAccount(context);
                        if (g_account == null) requestUserSignIn(REQUEST_SAVE);
                        else startSave(g_account, context);
                    }
                    else Toast.makeText(ScrollingActivity.mctx, getString(R.string.noInternetConnection),Toast.LENGTH_LONG).show();
                }
                else showPurchaseMesage();
            }
        });

        ConstraintLayout layout_restore_gdrive=findViewById(R.id.pref_restore_gdrive);
        layout_restore_gdrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as Drive save, resuming through REQUEST_RESTORE after sign-in.
                if(ScrollingActivity.checkPurcashe()) {
                    if (checkConnection()) {
                        GoogleSignInAccount g_account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
                        if (g_account == null) requestUserSignIn(REQUEST_RESTORE);
                        else startRestore(g_account, context);
                    } else
                        Toast.makeText(ScrollingActivity.mctx, getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
                } else showPurchaseMesage();
            }
        });

        ConstraintLayout layout_delete_gdrive=findViewById(R.id.pref_delete_gdrive);
        layout_delete_gdrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as Drive save, resuming through REQUEST_DELETE after sign-in.
                if(ScrollingActivity.checkPurcashe()) {
                    if (checkConnection()) {
                        GoogleSignInAccount g_account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
                        if (g_account == null) requestUserSignIn(REQUEST_DELETE);
                        else startDelete(g_account, context);
                    } else
                        Toast.makeText(ScrollingActivity.mctx, getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
                } else showPurchaseMesage();
            }
        });



        g_user_title=findViewById(R.id.backup_title_user);
        bacup_local_restore_subtitle_gdrive=findViewById(R.id.bacup_local_restore_subtitle_gdrive);
        TextView title3=findViewById(R.id.backup_title3);

        // Tapping the account line or the Drive section title signs out and reopens the account
        // picker.
        View.OnClickListener changeUser = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestNewUserSignIn(REQUEST_CODE_SIGN_IN);
            }
        };

        g_user_title.setOnClickListener(changeUser);
        title3.setOnClickListener(changeUser);

        // Shows the cached account, if any. It loads the Drive subtitle only when a network is
        // connected, since setLastDriveFile calls the Drive API directly.
        GoogleSignInAccount g_account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        if (g_account != null) {
            g_user_title.setVisibility(View.VISIBLE);
         String s = g_account.getDisplayName();
         String st = g_account.getEmail();
         String both = s + " (" + st + ")";
         // Builds the label from name N and email E: N (E) when they differ, just N when they are
         // equal, and the concatenated both string when either is null, which then contains the
         // text null.
         if (s != null && st != null) {
             if (!s.equals(st)) {
                 s = s + " (" + st + ")";
             }
         } else s = both;

         g_user_title.setText(s);
         if(checkConnection())setLastDriveFile(context);
        }
        else g_user_title.setVisibility(View.GONE);


    }

    /**
     * Opens the purchase dialog, sized with ScrollingActivity.display_width.
     */
    void showPurchaseMesage(){
        DialogFragment dialog = PurchaseModalFragment.newInstance(ScrollingActivity.display_width);
        FragmentManager fm = getSupportFragmentManager();
        dialog.show(fm, "Purchase");
    }

    /**
     * Rebuilds the shared Drive client for the last signed-in account and lists the app-data
     * backups in the background. It writes the creation time of the first listed file into the
     * Drive subtitle. It dereferences the cached account, so it must run only while one exists. It
     * is static so the Drive delete dialog can call it with only a Context.
     */
    static void setLastDriveFile(Context context){
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(signInAccount.getAccount());
        // A failure while building the client is swallowed, so googleDriveService keeps whatever
        // client it held before.
        try {
            googleDriveService = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                    .setApplicationName("ReGYM")
                    .build();
        }catch (Exception ignored){}



        Task<ArrayList<GoogleDriveFileHolder>> task = searchFileOnDrive("regym");
        task.addOnCompleteListener(new OnCompleteListener<ArrayList<GoogleDriveFileHolder>>() {
            @Override
            public void onComplete(@NonNull Task<ArrayList<GoogleDriveFileHolder>> task) {


                // The subtitle is skipped when the listing failed or onDestroy has already nulled
                // the view. Completion listeners added without an executor run on the main thread,
                // so setText is allowed here.
                if (task.isSuccessful() && bacup_local_restore_subtitle_gdrive != null) {
                    ArrayList<GoogleDriveFileHolder> files = task.getResult();

                        if(files!=null) {
                            if (files.size() > 0) {
                                GoogleDriveFileHolder lastFile = files.get(0);
                                Date d = new Date();
                                // DateTime.getValue() is milliseconds since the epoch, which Date
                                // accepts directly.
                                d.setTime(lastFile.getCreatedTime().getValue());
                                DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
                                String last_backup_name = context.getResources().getString(R.string.restore_last_file)+ " "+ dateFormat.format(d);
                                bacup_local_restore_subtitle_gdrive.setText(last_backup_name);
                            } else
                                bacup_local_restore_subtitle_gdrive.setText(context.getResources().getString(R.string.restore_last_file_null));
                        }
                        else bacup_local_restore_subtitle_gdrive.setText(context.getResources().getString(R.string.restore_last_file_null));
                }
            }
        });
    }

    // Запрашиваем вход пользователя в его учетную запись Google
    private void requestUserSignIn(int reqcode){
        // Requests the email and only the DRIVE_APPDATA scope, which limits Drive access to the
        // app's hidden app-data folder.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(getApplicationContext(), signInOptions);
        // The result arrives in onActivityResult together with reqcode, which selects the action
        // to resume.
        startActivityForResult(client.getSignInIntent(),reqcode);
    }

    private void requestNewUserSignIn(int reqcode){
        // Same options as requestUserSignIn; the difference is the sign-out below.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(getApplicationContext(), signInOptions);
        // Signing out first clears the cached account, so the sign-in intent offers the account
        // chooser again. REQUEST_CODE_SIGN_IN reloads the Drive subtitle.
        client.signOut();
        startActivityForResult(client.getSignInIntent(),reqcode);
    }


    /**
     * Runs for every sign-in result, cancelled ones included. It first refreshes the account label
     * from the cached account and stops if there is none, so a cancelled first sign-in leaves the
     * title hidden and resumes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This local shadows the field and is always the application context.
        Context context =getApplicationContext();
        GoogleSignInAccount g_account = GoogleSignIn.getLastSignedInAccount(context);
        if (g_account != null) {
            g_user_title.setVisibility(View.VISIBLE);
            String s = g_account.getDisplayName();
            String st = g_account.getEmail();
            String both = s + " (" + st + ")";
            if (s != null && st != null) {
                if (!s.equals(st)) {
                    s = s + " (" + st + ")";
                }
            } else s = both;
            g_user_title.setText(s);
        }else {
            g_user_title.setVisibility(View.GONE);
            return;
        }

        // Эта часть выполнится, когда пользователь вошел в учетную запись
        if (resultCode == RESULT_OK && data != null) {
            // Only a successful result carrying data gets here, and the request code maps back to
            // the row the user tapped.
            if(requestCode == REQUEST_CODE_SIGN_IN){
                setLastDriveFile(getApplicationContext());
            }
            if(requestCode == REQUEST_SAVE){
                startSave(g_account, context);
            }
            if(requestCode == REQUEST_RESTORE){
                startRestore(g_account, context);
            }
            if(requestCode == REQUEST_DELETE){
                startDelete(g_account, context);
            }
        }
    }

    // Вот здесь обрабатываем действия пользователя
    private void handleSignInResult(Intent result) {
        // Resolves the account from a sign-in intent, logging the email on success and the
        // exception on failure.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {

                        Log.d("sign", "Signed in as " + googleSignInAccount.getEmail());

                        GoogleAccountCredential credential =
                                GoogleAccountCredential.usingOAuth2(PreferencesActivityBackup.this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
                        credential.setSelectedAccount(googleSignInAccount.getAccount());

                        new com.google.api.services.drive.Drive.Builder(
                                new com.google.api.client.http.javanet.NetHttpTransport(),
                                new com.google.api.client.json.gson.GsonFactory(),
                                credential)
                                .setApplicationName("ReGYM")
                                .build();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("sign", "Unable to sign in.", e);
                    }
                });
    }


    /**
     * Uploads the current database as a new Drive file named regym_<stamp>_.db, using the same
     * 16-character stamp as local backups. Each call adds a file and never replaces one.
     * googleDriveService must already be built for the account, as startSave does.
     */
    public Task<Void> saveFileOnDrive() {
        // Tasks.call runs the upload on this executor's thread. Calling shutdown right after lets
        // the queued call finish and then ends the thread, so each call gets a fresh thread. The
        // same pattern is used by the other background helpers.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Task<Void> task = Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                com.google.api.services.drive.model.File fileMetadata =
                        new com.google.api.services.drive.model.File();

                Date currentDate = new Date();
                String dateS = new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.US).format(currentDate);
                fileMetadata.setName("regym_"+dateS+"_"+".db");
                // The appDataFolder parent puts the file in the app's hidden space, the one the
                // DRIVE_APPDATA scope covers and searchFileOnDrive lists.
                fileMetadata.setParents(Collections.singletonList("appDataFolder"));

                String path=getApplicationContext().getDatabasePath("regym.db").getPath();
                File filePath = new File(path);
                // The file is read when the request executes, so the database is sent as it is at
                // upload time.
                FileContent mediaContent = new FileContent("application/db", filePath);
                // Asks Drive to return only the new file's id.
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
     * Disables and dims the Drive save row until the upload ends, so a second tap cannot start a
     * parallel upload. Both the success and the failure listener re-enable it.
     */
    public void startSave(GoogleSignInAccount g_account, Context context){

        ConstraintLayout layout=findViewById(R.id.pref_save_gdrive);
        layout.setEnabled(false);
        layout.setAlpha(0.3f);
        Toast.makeText(getApplicationContext(), getString(R.string.saving),Toast.LENGTH_SHORT).show();
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(getApplicationContext(), Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(g_account.getAccount());

        // Rebuilds the shared client for g_account before the upload, because saveFileOnDrive
        // reads googleDriveService.
        googleDriveService = new Drive.Builder(
                new com.google.api.client.http.javanet.NetHttpTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName("ReGYM")
                .build();

        Task<Void> task =saveFileOnDrive();
        task.addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                Toast.makeText(getApplicationContext(), getString(R.string.saved),Toast.LENGTH_LONG).show();
                layout.setEnabled(true);
                layout.setAlpha(1);
                // Refreshes the Drive subtitle after a successful upload.
                setLastDriveFile(context);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.cloud_save_fail),Toast.LENGTH_LONG).show();
                layout.setEnabled(true);
                layout.setAlpha(1);
            }
        });
    }

    /**
     * Builds the client for g_account, lists the app-data backups and opens FragmentRestoreDrive
     * with them. A null or empty list shows restore_no_files instead.
     */
    public void startRestore(GoogleSignInAccount g_account, Context context){
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(getApplicationContext(), Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(g_account.getAccount());
        googleDriveService = new Drive.Builder(
                new com.google.api.client.http.javanet.NetHttpTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName("ReGYM")
                .build();

        Task<ArrayList<GoogleDriveFileHolder>> task = searchFileOnDrive("regym");
        task.addOnCompleteListener(new OnCompleteListener<ArrayList<GoogleDriveFileHolder>>() {
            @Override
            public void onComplete(@NonNull Task<ArrayList<GoogleDriveFileHolder>> task) {


                ArrayList<GoogleDriveFileHolder> files = task.getResult();

                if(files!=null){
                if(files.size()>0) {
                    FragmentRestoreDrive dialogFragment = FragmentRestoreDrive.newInstance(files, getApplicationContext());
                    dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dialogFragment.show(getSupportFragmentManager(), "Restore");
                }else Toast.makeText(context,R.string.restore_no_files,Toast.LENGTH_LONG).show();
                }else Toast.makeText(context,R.string.restore_no_files,Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Same flow as startRestore, but the listed files go to FragmentDeleteDrive.
     */
    public void startDelete(GoogleSignInAccount g_account, Context context){
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(getApplicationContext(), Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(g_account.getAccount());
        googleDriveService = new Drive.Builder(
                new com.google.api.client.http.javanet.NetHttpTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName("ReGYM")
                .build();

        Task<ArrayList<GoogleDriveFileHolder>> task = searchFileOnDrive("regym");
        task.addOnCompleteListener(new OnCompleteListener<ArrayList<GoogleDriveFileHolder>>() {
            @Override
            public void onComplete(@NonNull Task<ArrayList<GoogleDriveFileHolder>> task) {


                ArrayList<GoogleDriveFileHolder> files = task.getResult();

                if(files!=null){
                    if(files.size()>0) {
                        FragmentDeleteDrive dialogFragment = FragmentDeleteDrive.newInstance(files, getApplicationContext());
                        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        dialogFragment.show(getSupportFragmentManager(), "delete");
                    }else Toast.makeText(context,R.string.restore_no_files,Toast.LENGTH_LONG).show();
                }else Toast.makeText(context,R.string.restore_no_files,Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * Makes one list request for files in the appDataFolder space. It copies each file's id, name,
     * modified and created times and size into a GoogleDriveFileHolder, in the order Drive returns
     * them. The returned task fails if the request throws.
     */
    public static Task<ArrayList<GoogleDriveFileHolder>> searchFileOnDrive(String fileName) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Task<ArrayList<GoogleDriveFileHolder>> task = Tasks.call(executor, new Callable<ArrayList<GoogleDriveFileHolder>>() {
            @Override
            public ArrayList<GoogleDriveFileHolder> call() throws Exception {
                // setFields limits each returned file to the fields copied below.
                FileList result = googleDriveService.files().list()
                        .setSpaces("appDataFolder")
                        .setFields("files(id, name,size,createdTime,modifiedTime,starred)")
                        .execute();
                ArrayList<GoogleDriveFileHolder> gFiles = new ArrayList<GoogleDriveFileHolder>();

                if(result.getFiles().size()>0) {
                    for (int i=0;i<result.getFiles().size();i++){
                        GoogleDriveFileHolder holder = new GoogleDriveFileHolder();
                        holder.setId(result.getFiles().get(i).getId());
                        holder.setName(result.getFiles().get(i).getName());
                        holder.setModifiedTime(result.getFiles().get(i).getModifiedTime());
                        holder.setCreatedTime(result.getFiles().get(i).getCreatedTime());
                        holder.setSize(result.getFiles().get(i).getSize());
                        gFiles.add(holder);
                    }
                }


                return gFiles;
            }
        });
        executor.shutdown();
        return task;
    }

    /**
     * Returns the local backups newest first, or an empty list when the folder is missing or
     * cannot be read. File.compareTo orders by path string, and the zero-padded stamp at the start
     * of each name makes that order chronological, so after reverse the newest backup is at index
     * 0.
     */
    private static ArrayList<File> getLocalFiles(){
        File folder;
        // Must match the folder chosen in onCreate, since that is where backups are written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = new File(ScrollingActivity.mctx.getExternalCacheDir(), "regym");
        } else {
            String root = Environment.getExternalStorageDirectory().toString();
            folder = new File(root + File.separator + "regym");
        }
        ArrayList<File> files = new ArrayList<>();
        if (folder.exists()) {
            try {
                // listFiles returns null when the folder cannot be read; addAll then throws, and
                // the catch logs the error and leaves the list empty.
                Collections.addAll(files, folder.listFiles());
                Collections.sort(files);
                Collections.reverse(files);
            }catch (Exception e){Log.e(ScrollingActivity.TAG, "PreferenceActivity getFiles: ",e);}
        }
        return files;
    }


    /**
     * Downloads the Drive file with the given id fully into memory, then writes it over target.
     * Because target is opened only after the download succeeds, a failed download leaves the
     * existing file untouched. A failed write is rethrown, so the task fails.
     */
    public static Task<Void> downloadFile(final File target, String id) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Task<Void> task = Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {


                OutputStream outputStream = new ByteArrayOutputStream();
                googleDriveService.files().get(id)
                        .executeMediaAndDownloadTo(outputStream);

                try (final FileOutputStream fileOutputStream = new FileOutputStream(target)) {
                    ((ByteArrayOutputStream) outputStream).writeTo(fileOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                return null;
            }
        });
        executor.shutdown();
        return task;
    }

    /**
     * Deletes the given Drive files one by one on a background thread. The first failing request
     * throws, which stops the loop and fails the task, so files before it stay deleted and files
     * after it remain.
     */
    public static Task<Void> deleteDriveFile(ArrayList<GoogleDriveFileHolder> files_delete) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Task<Void> task = Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                for (int i=0;i<files_delete.size();i++){
                    String fileId = files_delete.get(i).id;
                    googleDriveService.files().delete(files_delete.get(i).id).execute();
                }


                return null;
            }
        });
        executor.shutdown();
        return task;
    }

    /**
     * Refreshes the local restore subtitle each time the screen returns, with the same formatting
     * and fallbacks as after a save.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(getLocalFiles().size()>0) {
            String last_backup_name=getString(R.string.restore_last_file)+ " "+ getLocalFiles().get(0).getName();
            try {
                String fileName = getLocalFiles().get(0).getName();
                String str_date = fileName.substring(0, 16);
                DateFormat formatter;
                formatter = new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.getDefault());
                Date date = formatter.parse(str_date, new ParsePosition(0));
                DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
                last_backup_name=getString(R.string.restore_last_file)+" "+dateFormat.format(date);
                restore_subtitle.setText(last_backup_name);
            }catch (Exception ignored){restore_subtitle.setText(last_backup_name);}
        }else restore_subtitle.setText(getString(R.string.restore_last_file_null));
    }

    /**
     * Clears the static subtitle references only if they still hold this instance's views, so a
     * newer instance that has already set them in its own onCreate keeps its references.
     * checkBox_old is cleared unconditionally.
     */
    @Override
    protected void onDestroy() {
        if (restore_subtitle == findViewById(R.id.bacup_local_restore_subtitle)) restore_subtitle = null;
        if (bacup_local_restore_subtitle_gdrive == findViewById(R.id.bacup_local_restore_subtitle_gdrive)) bacup_local_restore_subtitle_gdrive = null;
        checkBox_old = null;
        super.onDestroy();
    }

    /**
     * Makes the toolbar's up arrow act like the back button.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }



    /**
     * Row adapter for the local delete dialog. Each row is a checkbox labelled with the backup's
     * date, and whether it is ticked mirrors membership in files_delete.
     */
    private static class  FileListAdapter extends ArrayAdapter<File> {

        FileListAdapter(Context context, ArrayList<File> users) {
            super(context, R.layout.fragment_database_item, users);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final File file = getItem(position);


            // Rows are recycled, so the label, the ticked state and the listener are set on every
            // bind, not only when the row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_database_item, null);
            }
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.fragment_database_checkBox);
            String name=file.getName();

            try {
                String str_date = name.substring(0, 16);
                DateFormat formatter;
                formatter = new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.getDefault());
                Date date = formatter.parse(str_date, new ParsePosition(0));
                DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
                checkBox.setText(dateFormat.format(date));
            }catch (Exception e){ checkBox.setText(name);}

            // Setting the state from files_delete keeps a recycled row from showing another file's
            // tick.
            if(files_delete.contains(file)) checkBox.setChecked(true);
            else checkBox.setChecked(false);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean b=checkBox.isChecked();
                    if(b){
                        // The contains check keeps files_delete free of duplicates.
                        if(!files_delete.contains(file))files_delete.add(file);
                    }else files_delete.remove(file);
                }
            });

            return convertView;

        }




    }

    /**
     * Row adapter for the local restore dialog. At most one row is ticked, tracked through
     * file_restore and checkBox_old.
     */
    private static class  FileListAdapterRestore extends ArrayAdapter<File> {

        FileListAdapterRestore(Context context, ArrayList<File> users) {
            super(context, R.layout.fragment_database_item, users);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final File file = getItem(position);


            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_database_item, null);
            }
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.fragment_database_checkBox);
            String fileName = file.getName();

            try {
                String str_date = fileName.substring(0, 16);
                DateFormat formatter;
                formatter = new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.getDefault());
                Date date = formatter.parse(str_date, new ParsePosition(0));
                DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
                checkBox.setText(dateFormat.format(date));
            }catch (Exception e){ checkBox.setText(fileName);}


            // When a selection exists, the matching row is ticked again and becomes checkBox_old.
            // File.equals compares paths, so a file chosen in an earlier opening still matches.
            if(file_restore!=null&&file!=null) {
            if(file.equals(file_restore)){
                checkBox.setChecked(true);
                checkBox_old=checkBox;
                Log.d("checkFile", "YES: " + file+" = "+file_restore);
            }
            else {
                checkBox.setChecked(false);
                Log.d("checkFile", "NO: " + file + " <> " + file_restore);
            }}


            // only one backup can be selected at a time
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: ticking A with nothing selected sets file_restore to A. Ticking B
                    // then unticks A and selects B. Unticking B clears both file_restore and
                    // checkBox_old.
                    boolean b=checkBox.isChecked();
                    if(checkBox_old!=null){
                        if(checkBox_old!=checkBox)checkBox_old.setChecked(false);
                        else {
                            file_restore=null;
                            checkBox_old=null;
                        }

                    }
                    if(b){
                        file_restore=file;
                        checkBox_old=checkBox;
                    }
                }
            });

            return convertView;

        }




    }

    /**
     * Single-choice adapter for Drive backups. It follows the same rules as FileListAdapterRestore
     * but stores the choice in file_restore_drive, and labels come from each file's creation time.
     */
    private static class  FileListAdapterRestoreDrive extends ArrayAdapter<GoogleDriveFileHolder> {

        FileListAdapterRestoreDrive(Context context, ArrayList<GoogleDriveFileHolder> users) {
            super(context, R.layout.fragment_database_item, users);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final GoogleDriveFileHolder file = getItem(position);


            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_database_item, null);
            }
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.fragment_database_checkBox);
            Date d = new Date();
            d.setTime(file.getCreatedTime().getValue());
            DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
            checkBox.setText(dateFormat.format(d));


            if(file_restore_drive!=null&&file!=null) {
                // GoogleDriveFileHolder does not override equals, so this is an identity check:
                // only holders from the same listing match.
                if(file.equals(file_restore_drive)){
                    checkBox.setChecked(true);
                    checkBox_old=checkBox;
                    Log.d("checkFile", "YES: " + file+" = "+ file_restore_drive.name);
                }
                else {
                    checkBox.setChecked(false);
                    Log.d("checkFile", "NO: " + file + " <> " + file_restore_drive.name);
                }}


            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean b=checkBox.isChecked();
                    if(checkBox_old!=null){
                        if(checkBox_old!=checkBox)checkBox_old.setChecked(false);
                        else {
                            file_restore_drive=null;
                            checkBox_old=null;
                        }

                    }
                    if(b){
                        file_restore_drive=file;
                        checkBox_old=checkBox;
                    }
                }
            });

            return convertView;

        }




    }

    /**
     * Multi-choice adapter for the Drive delete dialog. Ticked rows are added to
     * files_delete_drive, which deleteDriveFile receives later.
     */
    private static class  FileListAdapterDeleteDrive extends ArrayAdapter<GoogleDriveFileHolder> {

        FileListAdapterDeleteDrive(Context context, ArrayList<GoogleDriveFileHolder> users) {
            super(context, R.layout.fragment_database_item, users);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final GoogleDriveFileHolder file = getItem(position);


            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_database_item, null);
            }
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.fragment_database_checkBox);

            Date d = new Date();
            d.setTime(file.getCreatedTime().getValue());
            DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.getDefault());
            checkBox.setText(dateFormat.format(d));

            files_delete_drive.clear();



             checkBox.setChecked(false);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean b=checkBox.isChecked();
                    if(b){
                        // Holders use identity equality, so contains and remove act on the exact
                        // objects from this listing.
                        if(!files_delete_drive.contains(file))files_delete_drive.add(file);
                    }else files_delete_drive.remove(file);
                }
            });

            return convertView;

        }




    }

    /**
     * Single-choice dialog listing local backups. Restore copies the chosen file over regym.db and
     * closes; Cancel only closes.
     */
    public static class  FragmentRestore extends DialogFragment {

        TextView cancel;
        TextView restore;
        TextView pref_restore_title;

        ListView listView;

        public static FragmentRestore newInstance() {
            FragmentRestore frag = new FragmentRestore();
            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Keeps the soft keyboard hidden when the dialog window appears.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // All four dialogs share this layout; each one relabels the shared button and title
            // views for its own action.
            return inflater.inflate(R.layout.fragment_database, container);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            listView=view.findViewById(R.id.pref_restore_listView);
            restore=view.findViewById(R.id.pref_restore_deleteButton);
            cancel=view.findViewById(R.id.pref_restore_cancelButton);
            pref_restore_title=view.findViewById(R.id.pref_restore_title);
            restore.setText(getString(R.string.restore));
            pref_restore_title.setText(getString(R.string.restore_backup));


            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));


            files_delete.clear();

            final ArrayList<File> files=getLocalFiles();



            DisplayMetrics metrics = requireContext().getResources().getDisplayMetrics();
            float dpi = metrics.density;
            float dpih = metrics.heightPixels;

            // The list gets one 30 dp row per file plus four extra rows, converted to pixels.
            // Example: at density 2.0 a row is 60 px, so 5 files give 9 x 60 = 540 px. That height
            // is used because it is below 60 percent of a 2000 px screen, which is 1200 px.
            float sumheight=(files.size()+4)*Math.round(30*dpi);
            int maxSumHeight=(int)(0.6*dpih);

            if(sumheight<maxSumHeight) {
                listView.getLayoutParams().height = (files.size() + 4) * Math.round(30 * dpi);
            }else listView.getLayoutParams().height=maxSumHeight%(int)sumheight;



            FileListAdapterRestore m= new FileListAdapterRestore(requireContext(), files);
            listView.setAdapter(m);

            restore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the chosen backup over the live regym.db in 1 KB chunks; without a
                    // selection it only shows restore_no_file. The dialog closes in either case.
                    if(file_restore!=null){
                        String outFileName = requireContext().getDatabasePath("regym.db").getPath();
                        String inFileName=file_restore.toString();
                        try (final FileInputStream in = new FileInputStream(new File(inFileName));
                             final OutputStream out = new FileOutputStream(outFileName)) {

                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = in.read(buffer)) > 0) {
                                out.write(buffer, 0, length);
                            }
                            String msg=requireContext().getString(R.string.file_restored)+"\n"+inFileName;
                            Toast.makeText(requireContext(),msg,Toast.LENGTH_LONG).show();
                            out.flush();
                        }catch (IOException e) {
                            e.printStackTrace();
                            String msg=requireContext().getString(R.string.restore_error);
                            Toast.makeText(requireContext(),msg,Toast.LENGTH_LONG).show();
                        }
                    } else Toast.makeText(requireContext(),R.string.restore_no_file,Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }
    }

    /**
     * Multi-choice dialog listing local backups. Delete removes each ticked file and reports each
     * result with its own toast.
     */
    public static class  FragmentDelete extends DialogFragment {
        public static FragmentDelete newInstance() {
            FragmentDelete frag = new FragmentDelete();
            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_database, container);
        }

        TextView cancel;
        TextView delete;

        ListView listView;

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            listView=view.findViewById(R.id.pref_restore_listView);
            delete=view.findViewById(R.id.pref_restore_deleteButton);
            cancel=view.findViewById(R.id.pref_restore_cancelButton);


            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            // Starts each opening with no files ticked, since files_delete is static.
            files_delete.clear();

            final ArrayList<File> files=getLocalFiles();


            DisplayMetrics metrics = requireContext().getResources().getDisplayMetrics();
            float dpi = metrics.density;
            float dpih = metrics.heightPixels;

            // Same height rule as FragmentRestore: rows for the files plus four, while below 60
            // percent of the screen height.
            float sumheight=(files.size()+4)*Math.round(30*dpi);
            int maxSumHeight=(int)(0.6*dpih);

            if(sumheight<maxSumHeight) {
                listView.getLayoutParams().height = (files.size() + 4) * Math.round(30 * dpi);
            }else listView.getLayoutParams().height=maxSumHeight%(int)sumheight;


            FileListAdapter m= new FileListAdapter(requireContext(), files);
            listView.setAdapter(m);


            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each file is deleted on its own, so one failure does not stop the rest.
                    // files_delete is not cleared here; the next opening clears it.
                    if(files_delete.size()>0) {
                        for (int i = 0; i < files_delete.size(); i++) {
                            String fileName = files_delete.get(i).getName();
                            if (files_delete.get(i).delete()) {
                                String msg = requireContext().getString(R.string.file_deleted);
                                Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                            }else {
                                String msg = requireContext().getString(R.string.file_not_deleted);
                                Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }else Toast.makeText(requireContext(),getString(R.string.delete_no_file),Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }

        /**
         * Refreshes the restore subtitle after deletions, showing the raw name of the newest
         * remaining file or the empty text. It returns early when onDestroy has already nulled the
         * static subtitle.
         */
        @Override
        public void onDismiss(@NonNull DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            if (restore_subtitle == null) return;
            if(PreferencesActivityBackup.getLocalFiles().size()>0) {
                String last_backup_name=getString(R.string.restore_last_file)+ " "+ PreferencesActivityBackup.getLocalFiles().get(0).getName();
                restore_subtitle.setText(last_backup_name);
            }else restore_subtitle.setText(getString(R.string.restore_last_file_null));
        }
    }

    /**
     * Single-choice dialog listing Drive backups; Restore downloads the chosen file over regym.db.
     * newInstance passes the list and an application Context as fields, not through the arguments
     * bundle.
     */
    public static class  FragmentRestoreDrive extends DialogFragment {
        public static FragmentRestoreDrive newInstance(ArrayList<GoogleDriveFileHolder> files,Context context) {
            FragmentRestoreDrive frag = new FragmentRestoreDrive();
            Bundle args = new Bundle();
            frag.setArguments(args);
            frag.list=files;
            frag.context=context;
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_database, container);
        }

        /**
         * The stored context lets the download callbacks show toasts after the dialog has closed,
         * when requireContext would throw because the fragment is detached.
         */
        ArrayList<GoogleDriveFileHolder> list;
        TextView cancelButton;
        TextView restoreButton;
        TextView pref_restore_title;
        ListView listView;
        Context context;

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            listView=view.findViewById(R.id.pref_restore_listView);
            restoreButton=view.findViewById(R.id.pref_restore_deleteButton);
            cancelButton=view.findViewById(R.id.pref_restore_cancelButton);
            pref_restore_title=view.findViewById(R.id.pref_restore_title);
            restoreButton.setText(getString(R.string.restore));
            pref_restore_title.setText(getString(R.string.restore_backup));
            files_delete.clear();

            final ArrayList<GoogleDriveFileHolder> files=list;


            DisplayMetrics metrics = requireContext().getResources().getDisplayMetrics();
            float dpi = metrics.density;
            float dpih = metrics.heightPixels;

            float sumheight=(files.size()+4)*Math.round(30*dpi);
            int maxSumHeight=(int)(0.6*dpih);

            if(sumheight<maxSumHeight) {
                listView.getLayoutParams().height = (files.size() + 4) * Math.round(30 * dpi);
            }else listView.getLayoutParams().height=maxSumHeight%(int)sumheight;


            FileListAdapterRestoreDrive m= new FileListAdapterRestoreDrive(requireContext(), files);
            listView.setAdapter(m);

            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(file_restore_drive!=null){

                        String outFileName = requireContext().getDatabasePath("regym.db").getPath();


                        String fileID=file_restore_drive.id;


                        // The download runs in the background and the dialog is dismissed right
                        // away, so the result is reported only by toast.
                        Task<Void> task = downloadFile(new File(outFileName),fileID);
                        task.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                // Guards against newInstance having been given a null Context.
                                if(context!=null){
                                    Toast.makeText(context,R.string.restored,Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        task.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(context,R.string.restore_error,Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    else Toast.makeText(context,R.string.restore_no_file,Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }


    }

    /**
     * Multi-choice dialog listing Drive backups. Its action button is relabelled delete and sends
     * the ticked files to deleteDriveFile.
     */
    public static class  FragmentDeleteDrive extends DialogFragment {

        public static FragmentDeleteDrive newInstance(ArrayList<GoogleDriveFileHolder> files,Context context) {
            FragmentDeleteDrive frag = new FragmentDeleteDrive();
            Bundle args = new Bundle();
            frag.setArguments(args);
            frag.list=files;
            frag.context=context;
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_database, container);
        }

        ArrayList<GoogleDriveFileHolder> list;
        TextView cancelButton;
        TextView restoreButton;
        TextView pref_restore_title;
        ListView listView;
        Context context;

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            listView=view.findViewById(R.id.pref_restore_listView);
            restoreButton=view.findViewById(R.id.pref_restore_deleteButton);
            cancelButton=view.findViewById(R.id.pref_restore_cancelButton);
            pref_restore_title=view.findViewById(R.id.pref_restore_title);
            restoreButton.setText(getString(R.string.delete));
            files_delete.clear();

            final ArrayList<GoogleDriveFileHolder> files=list;


            DisplayMetrics metrics = requireContext().getResources().getDisplayMetrics();
            float dpi = metrics.density;
            float dpih = metrics.heightPixels;

            float sumheight=(files.size()+4)*Math.round(30*dpi);
            int maxSumHeight=(int)(0.6*dpih);

            if(sumheight<maxSumHeight) {
                listView.getLayoutParams().height = (files.size() + 4) * Math.round(30 * dpi);
            }else listView.getLayoutParams().height=maxSumHeight%(int)sumheight;


            FileListAdapterDeleteDrive m= new FileListAdapterDeleteDrive(requireContext(), files);
            listView.setAdapter(m);

            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With nothing ticked the dialog stays open and shows nothing_delete.
                    // Otherwise it closes at once, and the result arrives later as a toast, with
                    // the Drive subtitle refreshed on success.
                    if(files_delete_drive!=null){
                        if(files_delete_drive.size()>0) {
                            Task<Void> task = deleteDriveFile(files_delete_drive);
                            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    if(context!=null){
                                        Toast.makeText(context,R.string.file_deleted,Toast.LENGTH_LONG).show();
                                        setLastDriveFile(context);
                                    }
                                }
                            });
                            task.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(context,R.string.fail_delete,Toast.LENGTH_LONG).show();
                                }
                            });
                            dismiss();
                        }else Toast.makeText(context,R.string.nothing_delete,Toast.LENGTH_LONG).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }


    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. It checks
     * link state only, not whether Drive can be reached.
     */
    boolean checkConnection() {
        ConnectivityManager CManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetInfo = CManager.getAllNetworkInfo();
        for (int i = 0; i < allNetInfo.length; i++) {
            if (allNetInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
    /**
     * Holder for one Drive file's listing fields, filled by searchFileOnDrive. The restore and
     * delete paths read id directly, and createdTime supplies every row label and the subtitle
     * date.
     */
    public static class GoogleDriveFileHolder{
        private String id;
        private String name;
        private long size;
        private DateTime modifiedTime;
        private DateTime createdTime;
        private Boolean starred;

        public DateTime getCreatedTime() {
            return createdTime;
        }

        public void setCreatedTime(DateTime createdTime) {
            this.createdTime = createdTime;
        }

        public Boolean getStarred() {
            return starred;
        }

        public void setStarred(Boolean starred) {
            this.starred = starred;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public DateTime getModifiedTime() {
            return modifiedTime;
        }

        void setModifiedTime(DateTime modifiedTime) {
            this.modifiedTime = modifiedTime;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
}
