CREATE TABLE gm (_id INTEGER PRIMARY KEY, muscle_name TEXT NOT NULL, gm_picture TEXT,
  parent_gm_id INTEGER NOT NULL DEFAULT 0, gm_description_en TEXT, gm_description_ru TEXT);
CREATE TABLE exercise_kind (_id INTEGER PRIMARY KEY, description_en TEXT, description_ru TEXT);
CREATE TABLE equipments (eq_id INTEGER PRIMARY KEY, eq_desc_en TEXT, eq_desc_ru TEXT);
CREATE TABLE exercise (_id INTEGER PRIMARY KEY AUTOINCREMENT,
  exercise_name_en TEXT, exercise_name_ru TEXT, pic TEXT, img_1 TEXT, img_2 TEXT, img_3 TEXT, img_4 TEXT,
  exercise_primer_en TEXT, exercise_primer_ru TEXT, kind INTEGER, kind_ru TEXT, type TEXT, type_ru TEXT,
  equipment_1_id INTEGER, equipment_2_id INTEGER, gm TEXT, gm_id INTEGER,
  gm_primary TEXT NOT NULL DEFAULT '', gm_primary_2 TEXT NOT NULL DEFAULT '',
  gm_secondary_1 TEXT NOT NULL DEFAULT '', gm_secondary_2 TEXT NOT NULL DEFAULT '', gm_secondary_3 TEXT NOT NULL DEFAULT '',
  gm_secondary_4 TEXT NOT NULL DEFAULT '', gm_secondary_5 TEXT NOT NULL DEFAULT '', gm_secondary_6 TEXT NOT NULL DEFAULT '',
  gm_secondary_7 TEXT NOT NULL DEFAULT '',
  gm_other_1 TEXT NOT NULL DEFAULT '', gm_other_2 TEXT NOT NULL DEFAULT '', gm_other_3 TEXT NOT NULL DEFAULT '',
  gm_other_4 TEXT NOT NULL DEFAULT '', gm_other_5 TEXT NOT NULL DEFAULT '',
  user INTEGER NOT NULL DEFAULT 0, favorite INTEGER NOT NULL DEFAULT 0);
CREATE TABLE intensity (_id INTEGER PRIMARY KEY AUTOINCREMENT, gm_id INTEGER,
  name_int_ru TEXT, name_int_en TEXT, proc_pm_min INTEGER, proc_pm_max INTEGER,
  podhod_min INTEGER, podhod_max INTEGER, povtor_min INTEGER, povtor_max INTEGER,
  otdyh_min INTEGER, otdyh_max INTEGER, rest_days INTEGER NOT NULL DEFAULT 1,
  colour_int TEXT, type INTEGER NOT NULL DEFAULT 0, timer INTEGER, timer_w INTEGER);
CREATE TABLE intensity_default (_id INTEGER PRIMARY KEY, gm_id INTEGER,
  name_int_ru TEXT, name_int_en TEXT, proc_pm_min INTEGER, proc_pm_max INTEGER,
  podhod_min INTEGER, podhod_max INTEGER, povtor_min INTEGER, povtor_max INTEGER,
  otdyh_min INTEGER, otdyh_max INTEGER, rest_days INTEGER, colour_int TEXT,
  type INTEGER, timer INTEGER, timer_w INTEGER);
CREATE TABLE calendar (_id INTEGER PRIMARY KEY AUTOINCREMENT, exercise_id INTEGER, training_date TEXT,
  intensity_id INTEGER NOT NULL DEFAULT 0, time_v_mv TEXT DEFAULT '', position INTEGER DEFAULT 0,
  check_work INTEGER NOT NULL DEFAULT 0, superset INTEGER NOT NULL DEFAULT 0, comment TEXT);
CREATE TABLE podhod (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, exercise_id INTEGER,
  kg REAL, povtor INTEGER, km REAL, time REAL, podhod_pm REAL, calculated_pm TEXT,
  best_pm INTEGER DEFAULT 0, progress INTEGER, work INTEGER NOT NULL DEFAULT 0, comment TEXT);
CREATE TABLE pm (_id INTEGER PRIMARY KEY AUTOINCREMENT, exercise_id INTEGER, date_pm TEXT, pm REAL);
CREATE TABLE measuring (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT, value REAL);
CREATE TABLE timers (_id INTEGER PRIMARY KEY AUTOINCREMENT, exercise_id INTEGER, auto_start INTEGER DEFAULT 0,
  hard INTEGER, medium INTEGER, easy INTEGER, hard_w INTEGER, medium_w INTEGER, easy_w INTEGER,
  no_intens INTEGER, no_intens_w INTEGER);
CREATE TABLE training_time (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, start_time TEXT,
  end_time TEXT, total_time INTEGER);
CREATE TABLE training_programs (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,
  description_short TEXT, description_full TEXT, position INTEGER, picture TEXT);
CREATE TABLE training_list (_id INTEGER PRIMARY KEY, program_id INTEGER, name TEXT,
  description_short TEXT, description_full TEXT, position INTEGER, picture TEXT);
CREATE TABLE training_exercises (_id INTEGER PRIMARY KEY AUTOINCREMENT, training_list_id INTEGER,
  program_id INTEGER, exercise_id INTEGER, intensity INTEGER, position INTEGER);
CREATE VIEW maxpm AS SELECT exercise_id AS ex_id, MAX(podhod_pm) AS pm_max, _id AS pod_id
  FROM podhod WHERE podhod_pm IS NOT NULL GROUP BY exercise_id;
-- podhod_pm, the estimated 1RM of a set (Epley, as CalculateActivity: kg * reps / 30 + kg), NULL without weight and reps
CREATE TRIGGER podhod_pm_ai AFTER INSERT ON podhod
BEGIN UPDATE podhod SET podhod_pm = CASE WHEN CAST(kg AS REAL) > 0 AND CAST(povtor AS INTEGER) > 0 THEN ROUND(CAST(kg AS REAL) * CAST(povtor AS INTEGER) / 30.0 + CAST(kg AS REAL), 2) END WHERE _id = NEW._id; END;
CREATE TRIGGER podhod_pm_au AFTER UPDATE OF kg, povtor ON podhod
BEGIN UPDATE podhod SET podhod_pm = CASE WHEN CAST(kg AS REAL) > 0 AND CAST(povtor AS INTEGER) > 0 THEN ROUND(CAST(kg AS REAL) * CAST(povtor AS INTEGER) / 30.0 + CAST(kg AS REAL), 2) END WHERE _id = NEW._id; END;
CREATE INDEX idx_calendar_date ON calendar(training_date);
CREATE INDEX idx_calendar_ex ON calendar(exercise_id);
CREATE INDEX idx_podhod_cal ON podhod(calendar_id);
CREATE INDEX idx_podhod_ex ON podhod(exercise_id);
