package com.galvavia.regym;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;
import com.galvavia.regym.Fragments.CommentWindow;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {
	public static Context mctx;
	private static ViewPager pager;
	static Integer page;
	static Integer PAGE_COUNT = 10000;
	Integer start_date;
	Integer start_date_cal;
	static int display_width;
	CalendarTopFragment cal_top_fr;

	public static class FragmentTonnage extends DialogFragment {
		private ListView listView;
		private TextView title;
		private Context mctx;
		private Switch p_work;
		private Switch p_show;
		private ConstraintLayout dialog_layout;

		public static FragmentTonnage newInstance(String date, Context context) {
			FragmentTonnage frag = new FragmentTonnage();
			Bundle args = new Bundle();
			args.putString("date", date);
			frag.setArguments(args);
			// The context is kept only in the field, not in the arguments. A fragment recreated by
			// the framework therefore has mctx null.
			frag.mctx = context;
			return frag;
		}


		@Override
		public void onStart() {
			// onStart runs after onViewCreated, so the input mode set here replaces the one set
			// there.
			super.onStart();
			Dialog dialog = getDialog();
			if (dialog != null) {
				Window w = dialog.getWindow();
				Objects.requireNonNull(w).setSoftInputMode(2);
			}
		}


		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_tonnage, container);
			return view;
		}

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			listView = view.findViewById(R.id.pref_restore_listView);
			title = view.findViewById(R.id.pref_restore_title);
			title.setText(R.string.info_tonnage);
			p_work = view.findViewById(R.id.p_work);
			p_show = view.findViewById(R.id.p_show);
			dialog_layout = view.findViewById(R.id.dialog_layout);
			String date = null;
			if (getArguments() != null) {
				date = getArguments().getString("date", "0");
			}
			SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
			String lang = gSettings.getString("SELECTED_LANGUAGE", "EN").toLowerCase();

			boolean p_work_ch = gSettings.getBoolean("WORK_SHOW_TONNAGE", false);
			if (p_work_ch) p_work.setChecked(true);
			else p_work.setChecked(false);

			boolean p_show_ch = gSettings.getBoolean("PODHOD_SHOW_GRAPH", false);
			int p_sh_ch = gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
			// The switch shows as on only when both keys agree. Toggling it writes only
			// PODHOD_SHOW_ON_GRAPH_INT.
			if (p_show_ch && p_sh_ch == 1) p_show.setChecked(true);
			else p_show.setChecked(false);

			String sql;
			Window w = getDialog().getWindow();
			Objects.requireNonNull(w).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			if (gSettings.getBoolean("WORK_SHOW_TONNAGE", false)) {
				// es is the sum of kg × povtor over the day's rows, doubled when equipment_1_id is
				// 7. For example, rows 50×10 and 60×8 give 980, or 1960 when doubled.
				sql = (lang.equals("ru"))
						? "SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 AND exercise.kind = 1 GROUP BY exercise._id ORDER BY calendar.position"
						: "SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 AND exercise.kind = 1 GROUP BY exercise._id ORDER BY calendar.position";
			} else {
				sql = (lang.equals("ru"))
						? "SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND exercise.kind = 1 GROUP BY exercise._id ORDER BY calendar.position"
						: "SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND exercise.kind = 1 GROUP BY exercise._id ORDER BY calendar.position";

			}
			DashAdapter adapter_dash = getSCAdapter(mctx, sql, date, getString(R.string.kg_low_case), listView);
			listView.setAdapter(adapter_dash);
			// This copy exists because date is reassigned above and cannot be captured by the
			// listener.
			String o_date = date;
			p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor = gSettings.edit();
					String sql;
					if (isChecked) {
						editor.putBoolean("WORK_SHOW_TONNAGE", true);
						// Unlike the queries built when the view opens, these group by the
						// localized name and have no exercise.kind filter.
						sql = (lang.equals("ru"))
								?"SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 GROUP BY exercise.exercise_name_ru ORDER BY calendar.position"
								: "SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 GROUP BY exercise.exercise_name_en ORDER BY calendar.position";
					} else {
						editor.putBoolean("WORK_SHOW_TONNAGE", false);
						sql = (lang.equals("ru"))
								?"SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?)  GROUP BY exercise.exercise_name_ru ORDER BY calendar.position"
								: "SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?)  GROUP BY exercise.exercise_name_en ORDER BY calendar.position";
					}
					editor.apply();
					// The list is rebuilt from the new query, and the stored setting is applied
					// before tonnage_refresh reads it.
					listView.setAdapter(getSCAdapter(getContext(), sql, o_date, getString(R.string.kg_low_case), listView));
					tonnage_refresh(mctx);
				}
			});
			p_show.setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();
					if (isChecked) editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 1);
					else editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
					editor.apply();
					tonnage_refresh(mctx);
				}
			}));

			// The dialog is fixed at 90% of display_width, for example 1080 gives 972.
			// display_width must be set before the dialog opens.
			int width_perc = (int) (display_width * 0.9);
			dialog_layout.setMinWidth(width_perc);
			dialog_layout.setMaxWidth(width_perc);
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
		}
	}

	public static class EditPMDialogFragment extends DialogFragment {
		EditText mEditText;
		TextView btn_save;
		TextView btn_cancel;

		public static EditPMDialogFragment newInstance(String id, String ex_name, String cid, String page) {
			EditPMDialogFragment frag = new EditPMDialogFragment();
			Bundle args = new Bundle();
			args.putString("id", id);
			args.putString("date", ex_name);
			args.putString("cid", cid);
			args.putString("page", page);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.pm_fragment, container);
			return view;
		}

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mEditText = view.findViewById(R.id.editText_pm);
			btn_save = (TextView) view.findViewById(R.id.pm_frag_save);
			btn_cancel = (TextView) view.findViewById(R.id.pm_frag_cancel);
			Window w = getDialog().getWindow();
			Objects.requireNonNull(w);
			w.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			String id = null;
			String date = null;
			if (getArguments() != null) {
				id = getArguments().getString("id", "0");
			}
			if (getArguments() != null) {
				date = getArguments().getString("date", "0");
			}
			if (getArguments() != null) {
				getArguments().getString("cid", "0");
			}
			DataBaseHelper dbHelper = new DataBaseHelper(getContext());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// With no GROUP BY this aggregate always returns exactly one row. If no pm row is
			// later than the given day, both columns are NULL and the field starts empty. SQLite
			// takes pm.pm from the same row that holds MAX(date_pm).
			String sql = "SELECT MAX(pm.date_pm), pm.pm FROM exercise LEFT JOIN pm ON exercise._id = pm.exercise_id WHERE exercise._id = ? AND DATE(?) < pm.date_pm";
			Cursor c = db.rawQuery(sql, new String[]{id, date});
			c.moveToLast();
			mEditText.setText(c.getString(1));
			mEditText.selectAll();
			c.close();
			db.close();
			String finalDate = date;
			String finalId = id;
			btn_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ListContent;
					// Empty input saves nothing and leaves the dialog open.
					if (mEditText.getText() != null) {
						ListContent = mEditText.getText().toString();
					} else {
						ListContent = "0";
					}
					if (!ListContent.isEmpty()) {
						ContentValues values = new ContentValues();
						SimpleDateFormat df = new SimpleDateFormat(" HH:mm:ss", Locale.getDefault());
						String curTime = df.format(Calendar.getInstance().getTime());
						// The leading space in the time pattern separates the day from the clock
						// time. This keeps DATE(pm.date_pm) able to pull the day back out of the
						// stored value.
						String cal_date = finalDate + curTime;
						values.put("exercise_id", finalId);
						values.put("date_pm", cal_date);
						values.put("pm", ListContent);
						DataBaseHelper dbHelper = new DataBaseHelper(getContext());
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						// There is at most one pm row per exercise per day. A row already stored
						// for that day is updated, and only otherwise is a new one inserted.
						Cursor c = db.rawQuery("SELECT pm._id, pm.date_pm, pm.pm FROM exercise  LEFT JOIN pm ON exercise._id = pm.exercise_id WHERE exercise._id =  ? AND DATE(pm.date_pm) = DATE(?)", new String[]{finalId, cal_date});
						c.moveToLast();
						if (c.getCount() > 0) {
							db.update("pm", values, "_id = ?", new String[]{c.getString(0)});
						} else {
							db.insert("pm", null, values);
						}
						c.close();
						db.close();
						values.clear();
						getDialog().cancel();
						// pager is static and must already be set by the activity when save is
						// pressed.
						PagerAdapter adapter = pager.getAdapter();
						int position = pager.getCurrentItem();
						// Re-setting the same adapter rebuilds every page, because getItemPosition
						// returns POSITION_NONE, so the new pm value shows. setAdapter does not
						// keep the current page, so the position is saved first and restored
						// after.
						pager.setAdapter(adapter);
						pager.setCurrentItem(position);
					}
				}
			});
			// Returning false lets Enter keep its default handling after the save is triggered.
			mEditText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						btn_save.callOnClick();
					}
					return false;
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	private class CalPagerAdapter extends FragmentStatePagerAdapter {
		@Override
		public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			super.setPrimaryItem(container, position, object);
			// setPrimaryItem is called again for the same page, so this guard runs the month
			// update once per page change. start_date_cal must be non-null before the first call,
			// because the comparison unboxes it.
			if (start_date_cal != position) {
				set_month_date(position);
				start_date_cal = position;
				CalendarTopFragment.set_page(position);
				cal_top_fr = (CalendarTopFragment) object;
			}
		}

		CalPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			return CalendarTopFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// The calendar pager has twice the page count of the day pagers: 20000 against 10000.
			return PAGE_COUNT * 2;
		}
	}

	private class MyTagFragmentPagerAdapter extends FragmentStatePagerAdapter {
		MyTagFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			super.setPrimaryItem(container, position, object);
			if (start_date != position) {
				view_balancer(mctx);
				start_date = position;
			}
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			// Each position maps to its own query date, so a page and its TagFragment always show
			// the same day.
			return TagFragment.newInstance(getQueryDate(position));
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public String getPageTitle(int position) {
			return TitlePageFragment.getTitle(getBaseContext(), position);
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// POSITION_NONE makes the pager drop and recreate every fragment on each data change
			// instead of reusing existing pages.
			return POSITION_NONE;
		}
	}

	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			super.setPrimaryItem(container, position, object);
			// For position 1 nothing is updated, so page and start_date keep their previous
			// values.
			if (start_date != position && position != 1) {
				page = position;
				start_date = position;
				view_balancer(mctx);
				fab_show_plus();
			}
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			// The title strip is restyled and its click rewired each time a page fragment is
			// created.
			PagerTitleStrip title = findViewById(R.id.fragments_title);
			title.setTextColor(ScrollingActivity.this.getResources().getColor(R.color.white));
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActionMenuItemView) findViewById(R.id.ic_calendar)).callOnClick();
				}
			});
			return TitlePageFragment.newInstance(position);
		}

		@Override
		public void startUpdate(@NonNull ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public String getPageTitle(int position) {
			return TitlePageFragment.getTitle(getBaseContext(), position);
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			return POSITION_NONE;
		}
	}
}
