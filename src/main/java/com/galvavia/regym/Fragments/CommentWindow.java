/*
 * Shows a dialog for viewing and editing one text comment stored in SQLite, either in the calendar
 * table keyed by calendarId or in the podhod table keyed by podhodId, with isMainComment choosing
 * which. newInstance copies its arguments straight into fields. onViewCreated loads the current
 * comment into the text field, fixes the layout width from the passed display width, and wires the
 * save, clear and cancel buttons. Save writes the text back to the same table and row, notifies
 * the hosting activity through CommentDialogListener, and then dismisses. Each database method
 * opens its own connection and closes it before returning.
 */
package com.galvavia.regym.Fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.galvavia.regym.DataBaseHelper;
import com.galvavia.regym.R;

import java.util.Objects;

public class CommentWindow extends DialogFragment {
    /**
     * Set in onAttach from the hosting activity; the save handler calls one of its two methods,
     * chosen by isMainComment.
     */
    CommentDialogListener commentDialogListener;
    private Context mctx;
    private String podhodId;
    private boolean isMainComment; //is it a comment for exercise or podhod
    /**
     * Width passed in by the caller; the dialog layout is fixed to 90% of this value.
     */
    private int displayWith;
    private String calendarId;

    /**
     * podhodId is used only when isMainComment is false and calendarId only when it is true, so
     * the other id may be anything.
     */
    public static CommentWindow newInstance(Context ctx, int displayWidt, String podhodId, boolean isMainComment, String calendarId){
        CommentWindow frag = new CommentWindow();
        frag.mctx = ctx;
        frag.displayWith = displayWidt;
        frag.podhodId =  podhodId;
        frag.isMainComment = isMainComment;
        frag.calendarId = calendarId;
        return frag;
    }

    public interface CommentDialogListener{
        void applyPodhodCommentListener(DialogFragment dialogFragment);
        void applyMainCommentListener(DialogFragment dialogFragment);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity is cast, not the context parameter; if it does not implement the
            // interface, the exception is caught and the field is not assigned.
            commentDialogListener = (CommentDialogListener) getActivity();
        } catch (ClassCastException e) {

        }
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the dialog opens, even though
            // it contains an editable field.
            Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_comment, container);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ConstraintLayout constraintLayout = view.findViewById(R.id.dialog_layout);
        final MultiAutoCompleteTextView multiAutoCompleteTextView = view.findViewById(R.id.multiAutoCompleteTextView);

        Window window = getDialog().getWindow();
        // Replaces the default dialog window background with the background_with_corners drawable.
        Objects.requireNonNull(window).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

        TextView title = view.findViewById(R.id.title_text);
        // The same flag picks the source of the initial text and the title here, and the target
        // table again on save, so loading and storing always use the same row.
        if(isMainComment){
            multiAutoCompleteTextView.setText(getMainComment(mctx, calendarId));
            title.setText(getString(R.string.comment_exercise));
        } else{
            multiAutoCompleteTextView.setText(getPodhodComment(mctx, podhodId));
            title.setText(getString(R.string.comment_podhod));
        }


        // The cast truncates: 1080 gives 972, and 1001 gives 900.9, which becomes 900; setting min
        // and max to the same value pins the layout at exactly that width.
        final int currentWidth =  (int)(displayWith * 0.9);
        constraintLayout.setMinWidth(currentWidth);
        constraintLayout.setMaxWidth(currentWidth);

        TextView saveBtn = view.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is stored as typed, so an empty field overwrites an earlier comment
                // with an empty string rather than removing the row.
                String newComment = multiAutoCompleteTextView.getText().toString();
                if(isMainComment){
                    saveMainCommentToDB(mctx, calendarId, newComment);
                    // Called only after the update has been written, so anything the listener
                    // reads from the database already sees the new comment.
                    commentDialogListener.applyMainCommentListener(CommentWindow.this);
                } else {
                    savePodhodCommentToDB(mctx, podhodId, newComment);
                    commentDialogListener.applyPodhodCommentListener(CommentWindow.this);
                }
                CommentWindow.this.dismiss();
            }
        });
        TextView clearBtn = view.findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empties the field; nothing reaches the database unless save is pressed
                // afterwards.
                multiAutoCompleteTextView.setText("");
            }
        });
        TextView cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without writing, so the stored comment keeps its earlier value.
                CommentWindow.this.dismiss();;
            }
        });
    }
    /**
     * Updates the comment column of the podhod row whose _id matches; if no row matches, nothing
     * changes and no error is raised, because the returned count is not checked.
     */
    private void savePodhodCommentToDB(Context ctx, String podhodId, String newComment){
        DataBaseHelper dataBaseHelper = new DataBaseHelper(ctx);
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("comment", newComment);
        sqLiteDatabase.update("podhod", values, "_id = ?", new String[] {podhodId});
        sqLiteDatabase.close();
    }
    /**
     * Returns an empty string when no row matches or the column is NULL, so the text field is
     * never given null; the cursor and the database are closed before returning.
     */
    private String getPodhodComment(@NonNull Context ctx, String podhodId){
        String comment="";
        DataBaseHelper dataBaseHelper = new DataBaseHelper(ctx);
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
        String query = "SELECT comment FROM podhod WHERE _id = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] {podhodId});
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            if(!cursor.isNull(0)){
                comment = cursor.getString(0);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return comment;
    }

    /**
     * Same update as savePodhodCommentToDB, but against the calendar table and calendarId.
     */
    private void saveMainCommentToDB(Context ctx, String calendarId, String newComment){
        DataBaseHelper dataBaseHelper = new DataBaseHelper(ctx);
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("comment", newComment);
        sqLiteDatabase.update("calendar", values, "_id = ?", new String[] {calendarId});
        sqLiteDatabase.close();
    }
    /**
     * Same read as getPodhodComment, but from the calendar table, with the same empty-string
     * fallback.
     */
    private String getMainComment(@NonNull Context ctx, String calendarId){
        String comment="";
        DataBaseHelper dataBaseHelper = new DataBaseHelper(ctx);
        SQLiteDatabase sqLiteDatabase = dataBaseHelper.getWritableDatabase();
        String query = "SELECT comment FROM calendar WHERE _id = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] {calendarId});
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            if(!cursor.isNull(0)){
                comment = cursor.getString(0);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return comment;
    }
}
