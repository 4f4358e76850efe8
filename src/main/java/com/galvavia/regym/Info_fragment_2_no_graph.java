/*
 * Shows the training history of one exercise, whose id comes from the hosting activity's intent
 * extra "ex_id". onCreateView reads the exercise's calendar rows through max_tonnage_list and
 * wraps each one in a HistoryItem card inside a FlexibleAdapter. When a card is bound, it queries
 * that date's sets and fills an inner ListView through PodhodAdapter. Which columns appear depends
 * on the exercise type number, which createViewHolder reads with getKind and stores in the shared
 * field kind. A long press on a card header turns its training date into a page offset, passes it
 * to ScrollingActivity.change_page and finishes the activity.
 */
package com.galvavia.regym;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Holds the recycler, its item list and adapter, plus kind, which every card binding and every set
 * row adapter of this fragment reads.
 */
public class Info_fragment_2_no_graph extends Fragment {
    private static final String TAG = "GF";
    RecyclerView recyclerView;
    List<IFlexible> hs_itemlist;
    FlexibleAdapter<IFlexible> adapter;
    /**
     * Stays 0 until createViewHolder calls getKind; 0 or any value other than 2, 3, 5, 6 or 7
     * falls to the default branches, so neither header nor row cells get text.
     */
    int kind;

    public Info_fragment_2_no_graph() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty: the exercise id is read later from the activity's intent
     * extra "ex_id", so the hosting activity must carry that extra.
     */
    public static Info_fragment_2_no_graph newInstance() {
        Info_fragment_2_no_graph fragment = new Info_fragment_2_no_graph();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language is applied here, before onCreateView, so the getString calls made while
        // cards are bound resolve against the updated configuration.
        super.onCreate(savedInstanceState);
        //установка языка
        setApplicationLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_info_fragment_2_nograph, container, false);
        recyclerView = fragmentView.findViewById(R.id.hs_fragment_rv);

        // The list is read from the database on the calling thread, and the field and the adapter
        // share the same list object.
        hs_itemlist = max_tonnage_list();
        adapter = new FlexibleAdapter<>(hs_itemlist);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutTransition(null);

        return fragmentView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds one entry per element of R.array.hs_title, using the array index as the item id, so
        // a selected item's id is its position in that array.
        String[] menuItems = getResources().getStringArray(R.array.hs_title);
        for (int i = 0; i < menuItems.length; i++) {
            menu.add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // No item is handled here; the result is whatever the base Fragment returns.
        return super.onContextItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }





    //Создаем экземпляр cardview
    public class HistoryItem extends AbstractFlexibleItem<HistoryItem.MyViewHolder>
            implements Serializable, IFilterable<String>, AdapterView.OnItemSelectedListener {
        /**
         * title holds the dd.MM.yyyy header, image the intensity id, type the colour string from
         * the intensity table, and date the raw yyyy-MM-dd value used for the set query and the
         * long-press jump.
         */
        private String id, title, image, date, type;

        //конструктор элемента
        HistoryItem(String id, String title, String image, String type, String date) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.type = type;
            this.date = date;
        }
        /**
         * Equality and hashCode depend only on id, the calendar row id, so the adapter treats two
         * cards for the same calendar row as the same item whatever their other fields hold; id
         * must not be null.
         */
        @Override //сравниваем элементы
        public boolean equals(Object inObject) {
            if (inObject instanceof HistoryItem) {
                HistoryItem inItem  = (HistoryItem) inObject;
                return this.id.equals(inItem.id);
            }
            return false;
        }
        @Override
        public int hashCode() {
            return id.hashCode();
        }


        @Override // передача интерфейса элемента в cardview
        public int getLayoutRes() {
            return R.layout.history_item_layout;
        }

        //Передаем значения во viewholder
        class MyViewHolder extends ExpandableViewHolder {
            TextView hs_card_title;
            ListView hs_card_listview;
            ConstraintLayout hs_card_listview_title;

            ConstraintLayout hs_title_cs;
            ImageView hs_calendar_button;

            /**
             * hs_lv_field1 and hs_lv_field2 are the header cells above the set rows and are bound
             * to the ids hs_lv_ves and hs_lv_povtor, the same ids PodhodAdapter fills in each row.
             */
            TextView hs_lv_podhod;
            TextView hs_lv_field1;
            TextView hs_lv_field2;
            TextView hs_lv_pm; //просто для красоты заголовок в cardview


            MyViewHolder(View itemView, FlexibleAdapter adapter) {
                super(itemView, adapter);

                //подцепляем вьюхи
                hs_card_title = (TextView) itemView.findViewById(R.id.hs_card_title);
                hs_card_listview = (ListView) itemView.findViewById(R.id.hs_card_listview);
                hs_card_listview_title = (ConstraintLayout) itemView.findViewById(R.id.hs_card_listview_title);
                hs_title_cs = (ConstraintLayout) itemView.findViewById(R.id.hs_title_cs);
                hs_calendar_button = (ImageView) itemView.findViewById(R.id.hs_calendar_button);
                hs_lv_podhod = (TextView) itemView.findViewById(R.id.hs_lv_podhod);
                hs_lv_field1 = (TextView) itemView.findViewById(R.id.hs_lv_ves);
                hs_lv_field2 = (TextView) itemView.findViewById(R.id.hs_lv_povtor);
                hs_lv_pm = (TextView) itemView.findViewById(R.id.hs_lv_pm);
                hs_lv_pm.setVisibility(View.GONE); //убираем плюс-минус

            }
        }

        /**
         * kind is looked up again for each new holder with the same "ex_id" extra;
         * bindViewHolder's switch relies on this having run before any card is bound.
         */
        @Override
        public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            //берем данные типа упражнения
            kind = getKind(Objects.requireNonNull(getActivity()).getIntent().getStringExtra("ex_id"));
            return new MyViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MyViewHolder holder, int position, List<Object> payloads) {
            holder.setIsRecyclable(true); //что-то для производительности или сохранения состояния, в общем это важно

            //Заголовок с датой выполнения
            holder.hs_card_title.setText(title);
            // type is null when the LEFT JOIN finds no intensity row, and then the header colour
            // is not set; a non-null value must be a string Color.parseColor accepts, such as
            // "#RRGGBB", or it throws IllegalArgumentException.
            if (type != null) {
                holder.hs_title_cs.setBackgroundColor(Color.parseColor(type));
            }

            //задаем поля ListViews в зависимости от типа упражнения
            switch (kind) {
                // The headers match PodhodAdapter's rows: kind 2 shows repetitions only, kinds 3
                // and 6 show time only, and kinds 5 and 7 show repetitions and then time.
                case 2:
                    holder.hs_lv_field1.setText(getString(R.string.povtor));
                    holder.hs_lv_field2.setText("");
                    break;
                case 3:
                    holder.hs_lv_field1.setText(getString(R.string.time));
                    holder.hs_lv_field2.setText("");
                    break;
                case 5:
                    holder.hs_lv_field1.setText(getString(R.string.povtor));
                    holder.hs_lv_field2.setText(R.string.time);
                    break;
                case 6:
                    holder.hs_lv_field1.setText(getString(R.string.time));
                    holder.hs_lv_field2.setText("");
                    break;
                case 7:
                    holder.hs_lv_field1.setText(getString(R.string.povtor));
                    holder.hs_lv_field2.setText(R.string.time);
                    break;
                default:
                    break;
            }

            //Создание списка подходов и заполнение его данными из базы
            ArrayList<ItemPoshods> podhods = getItemPodhos(Objects.requireNonNull(getActivity()).getIntent().getStringExtra("ex_id"), date);

            //Создание адаптера для списка подходов и присваивание его listview
            PodhodAdapter adapter2 = new PodhodAdapter(Objects.requireNonNull(getContext()), podhods);
            // The sets are queried again on every bind, so each card that scrolls into view opens
            // the database.
            holder.hs_card_listview.setAdapter(adapter2);

            //блок для скрытия элементов listview если он не заполнен
            if (holder.hs_card_listview.getCount() > 0) {
                ViewGroup.LayoutParams mLayoutParams = holder.hs_card_listview.getLayoutParams();
                mLayoutParams.height = Math.round(20 * getContext().getResources().getDisplayMetrics().density)
                        * holder.hs_card_listview.getCount();
                holder.hs_card_listview.setLayoutParams(mLayoutParams);
                holder.hs_card_listview.setVisibility(View.VISIBLE);
                holder.hs_card_listview_title.setVisibility(View.VISIBLE);
            } else {
                // A date with no recorded sets hides both the list and its header row, leaving
                // only the title strip.
                holder.hs_card_listview.setVisibility(View.GONE);
                holder.hs_card_listview_title.setVisibility(View.GONE);
            }


            //Настройка OnlongClick для перехода к дате в календаре.
            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //Определяем количество дней от текущей даты (график) до даты тренировки
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    ParsePosition pos = new ParsePosition(0);
                    Date train_day = format.parse(date, pos);
                    Date today = Calendar.getInstance().getTime();
                    Long diff = train_day.getTime() - today.getTime();

                    // Worked example at 15:00 today: a training dated tomorrow gives diff = +9 h,
                    // which divides to 0, and i = 1 makes the offset 1; today gives −15 h, so 0 +
                    // 0 = 0; yesterday gives −39 h, which integer division truncates to −1, and
                    // with i = 0 the offset is −1.
                    int i = diff > 0 ? 1 : 0; //если это значение положительное, делается поправка на время
                    //если дата равна текущей, то время будет меньше 24 часов, поэтому полученное значение равно 0,
                    //то длинноджедник не сдвинется(его правильное положение по графику сейчас равно нулю)
                    // поэтому используется эта поправка

                    diff = diff / (24 * 60 * 60 * 1000);

                    //к значению даты прибавляется поправка(i), сумма поправки и искомой страницы сохраняется в константу сдвига
                    ScrollingActivity.change_page(diff.intValue() + ScrollingActivity.PAGE_START + i);
                    // Closes the hosting activity right after the page value is handed to
                    // ScrollingActivity.change_page.
                    getActivity().finish();
                    return true;
                }
            };

            // The calendar icon and the whole coloured header strip share one listener, so both
            // trigger the same jump.
            holder.hs_calendar_button.setOnLongClickListener(onLongClickListener);
            holder.hs_title_cs.setOnLongClickListener(onLongClickListener);
        }


        // используется для фильтрации
        @Override
        public boolean filter(String constraint) {
            // Only the title is lower-cased and trimmed, while the constraint is used as given; a
            // card with a null title never matches.
            return this.title != null && this.title.toLowerCase().trim().contains(constraint);
        }

        //Класс для хранения данных о выполненном подходе
        class ItemPoshods {
            /**
             * Every value is kept as text straight from the cursor; podhod is not a database
             * column but the 1-based position of the set in query order.
             */
            String podhod, kg, povtor, km, time;
            public ItemPoshods(String podhod, String povtor, String kg,  String km,  String time) {
                this.podhod = podhod;
                this.povtor = povtor;
                this.kg = kg;
                this.km = km;
                this.time = time;
            }
        }

        //метод для заполнения обьекта данными из базы данных
        ArrayList<ItemPoshods> getItemPodhos( String ex_id, String date) {
            // Returns one ItemPoshods per podhod row joined to the calendar entry of this exercise
            // on the given date, numbered 1, 2, 3 in podhod._id order; an empty list means no sets
            // were recorded.
            ArrayList<ItemPoshods> list = new ArrayList<>(); //переменная объекта

            DataBaseHelper dbHelper = new DataBaseHelper(getContext());
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // DATE() is applied to both sides, so a stored training_date that carries a time part
            // still matches a plain yyyy-MM-dd argument.
            String query_1 = "SELECT  podhod.povtor, podhod.kg, podhod.km, podhod.time FROM calendar " +
                    "JOIN podhod ON calendar._id = podhod.calendar_id " +
                    "WHERE calendar.exercise_id = ? AND DATE(calendar.training_date) = DATE(?)" +
                    "ORDER BY podhod._id";
            String [] q1 = {ex_id, date};
            Cursor cursor = database.rawQuery(query_1, q1);

            // The cursor starts before the first row, so each moveToNext call advances it onto row
            // i.
            for (int i = 0; i < cursor.getCount(); i++){
                String nn, vv="", pp="", kk="", tt="";
                cursor.moveToNext();
                nn = String.valueOf(i+1);
                // NULL columns become empty strings, so a missing weight or time shows as a blank
                // cell instead of failing in getString.
                if (!cursor.isNull(0)){pp = cursor.getString(0);} else {pp = "";}//повторения
                if (!cursor.isNull(1)){vv = cursor.getString(1);} else {vv = "";}//вес
                if (!cursor.isNull(2)){kk = cursor.getString(2);} else {kk = "";}//метры
                if (!cursor.isNull(3)){tt = cursor.getString(3);} else {tt = "";}//время
                // The constructor's order is (podhod, povtor, kg, km, time), so pp goes into
                // povtor and vv into kg.
                ItemPoshods itemPodhod = new ItemPoshods(nn, pp, vv, kk, tt);
                list.add(itemPodhod);
            }
            cursor.close();
            database.close();
            return list;
        }

        //Класс адаптера для заполнения Listview
        private class PodhodAdapter extends ArrayAdapter<ItemPoshods> {

            private PodhodAdapter(Context context, List<ItemPoshods> favSets) {
                // The layout id passed to super is not used by getView below, which inflates the
                // row layout itself when it has no view to reuse.
                super(context, R.layout.history_item_lv_layout_cute, favSets);
            }

            @Override
            public void notifyDataSetInvalidated() {
                super.notifyDataSetInvalidated();
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                ItemPoshods poshod = getItem(position); //создание обьекта элемента адаптера данных

                //создание view для заполнения строк
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.history_item_lv_layout_cute, null);
                }

                //дескрипторы view
                TextView hs_head_podhod = (TextView) convertView.findViewById(R.id.hs_lv_podhod);
                TextView hs_head_ves = (TextView) convertView.findViewById(R.id.hs_lv_ves);
                TextView hs_head_povtor = (TextView) convertView.findViewById(R.id.hs_lv_povtor);

                // Each case fills the hs_lv_ves cell with repetitions or time and the hs_lv_povtor
                // cell with time or blank text, in step with the card headers set in
                // bindViewHolder.
                switch (kind) {
                    case 2: //для упражнений по весу и повторениям
                        hs_head_podhod.setText(poshod.podhod);
                        hs_head_ves.setText(poshod.povtor);
                        hs_head_povtor.setText("");
                        break;
                    case 3: //для упражнений только на время
                    case 6: //для упражнений по километрам и времени
                        hs_head_podhod.setText(poshod.podhod);
                        hs_head_ves.setText(poshod.time);
                        hs_head_povtor.setText("");
                        break;
                    case 5: //для силовых с весом
                    case 7: //для незакладки со временем
                        hs_head_podhod.setText(poshod.podhod);
                        hs_head_ves.setText(poshod.povtor);
                        hs_head_povtor.setText(poshod.time);
                        break;
                    default:
                        break;
                }
                return convertView;
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }


    //Поиск тренировок
    public List<IFlexible> max_tonnage_list() {
        //открытие базы данных
        DataBaseHelper dbHelper = new DataBaseHelper(getContext());
        // Builds the card list for the exercise with the newest training date first.
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // The LEFT JOIN keeps calendar rows that have no intensity; for those, colour_int comes
        // back null and the card's type stays null.
        String query_1 = "SELECT calendar._id, DATE(calendar.training_date) AS date, calendar.intensity_id, " +
                "intensity.colour_int FROM calendar " +
                "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                "WHERE calendar.exercise_id = ? " +
                "ORDER BY date DESC";
        // getActivity must be non-null here, which holds while onCreateView runs with the fragment
        // attached.
        String [] q1 = {getActivity().getIntent().getStringExtra("ex_id")};

        Cursor cursor = database.rawQuery(query_1, q1);
        List<IFlexible> hs_itemlist = new ArrayList<>();
        int i; int id_last = 0;
        for (i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            // Skips a row whose calendar id equals the previous row's, so repeated rows for one id
            // yield a single card; because id_last starts at 0, a first row with _id 0 is skipped
            // too.
            if (cursor.getInt(0) != id_last) {
                String id, title, color, type, date;
                id = cursor.getString(0);
                title = cursor.getString(1);
                color = cursor.getString(2);
                type = cursor.getString(3);
                // The yyyy-MM-dd text from the query is parsed and reformatted as dd.MM.yyyy for
                // the card header, while the unchanged text is kept for later queries.
                Date title_date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(title, new ParsePosition(0));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
                //перевод даты в формат дд.мм.гггг для заголовка
                Calendar c = Calendar.getInstance();
                c.setTime(title_date);
                date = simpleDateFormat.format(c.getTime());
                // The constructor's order is (id, title, image, type, date), so the formatted date
                // becomes the title and the raw date becomes date.
                hs_itemlist.add(new HistoryItem(id, date, color, type, title));
                id_last = cursor.getInt(0);
            }
        }
        cursor.close();
        database.close();
        return hs_itemlist;
    }

    //Процедура возвращает тип упражнения
    int getKind(String ex_id) {
        // Returns the kind column of the exercise row with the given id, or 0 when that column is
        // NULL.
        int k = 0;
        DataBaseHelper dbHelper = new DataBaseHelper(getContext());
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String queryGetKind = "SELECT kind FROM exercise WHERE _id = ?";
        String [] q2 = {ex_id};
        Cursor c = database.rawQuery(queryGetKind, q2);
        c.moveToFirst();
        if (!c.isNull(0)) {k = c.getInt(0);} else {k = 0;}
        c.close();
        database.close();
        return k;
    }


    //ЯЗЫКОВЫЕ НАСТРОЙКИ
    Resources getLocalizedResources(Context context) {
        // Builds resources for the stored language (default "en") from a copied configuration,
        // leaving the passed context's own configuration unchanged.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = sharedPreferences.getString("SELECTED_LANGUAGE","en");
        Locale locale = new Locale(language);
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }


    /**
     * Unlike getLocalizedResources, this changes the configuration objects in place, first on the
     * fragment's resources and then on its context's resources, so later string lookups use the
     * stored language.
     */
    private void setApplicationLanguage() {
        Context context = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = sharedPreferences.getString("SELECTED_LANGUAGE","en");
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        //context application
        Resources resourcesApp = context.getResources();
        Configuration configurationApp = resourcesApp.getConfiguration();
        configurationApp.setLocale(locale);
        resourcesApp.updateConfiguration(configurationApp, resourcesApp.getDisplayMetrics());
    }


}
