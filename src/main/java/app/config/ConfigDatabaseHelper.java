/*
 * Stores per-package configuration data in a SQLite file with three tables: config_list holds
 * config content rows keyed by id and ordered by position, last_config maps each package name to
 * one config id, and application_config holds per-package integer settings. insertConfig,
 * updateConfig and setLastConfig write rows, and getLastConfigContent joins last_config to
 * config_list to read the content picked for a package. In list, count and position queries, a
 * null or empty package name selects the global rows whose package_name is NULL. onCreate builds
 * the full schema for a new file, while onUpgrade adds columns step by step to older files.
 */
package app.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ConfigDatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    public ConfigDatabaseHelper(Context context) {
        // Raising the version argument makes SQLiteOpenHelper call onUpgrade with the old number
        // on the first open of an existing file; a new file goes through onCreate only.
        super(context, "configs.db", null, 11);
        this.context = context;
    }

    /**
     * Removes the row from config_list only; a last_config entry pointing at this id stays until
     * deleteLastConfig or setLastConfig changes it.
     */
    public void deleteConfig(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("config_list", "id=?", new String[]{id});
    }

    public void deleteLastConfig(String packageName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("last_config", "package_name=?", new String[]{packageName});
    }

    /**
     * Appends the row after the package's current last position: with positions 1, 2 and 3 stored,
     * the new row gets 4. A null package name is stored as NULL, so the row joins the global list.
     * Because id is the primary key, inserting an existing id fails inside insert and leaves the
     * table unchanged.
     */
    public void insertConfig(String id, String packageName, String content) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("package_name", packageName);
        values.put("position", this.getMaxPosition(packageName) + 1);
        values.put("content", content);
        SQLiteDatabase db = getWritableDatabase();
        db.insert("config_list", null, values);
    }

    /**
     * Returns the stored value, -2 when the package has a row but the column is NULL, and -1 when
     * the package has no row or the query throws.
     */
    public int getFanMode(String packageName) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(
                    "application_config",
                    new String[]{"fan_mode"},
                    "package_name=?",
                    new String[]{packageName},
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) {
                    return -2;
                } else {
                    return cursor.getInt(0);
                }
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same -2 and -1 scheme; custom_fan_speed exists only after onCreate or the
     * version-11 upgrade, and on an older file the query throws and the catch turns that into -1.
     */
    public int getCustomFanSpeed(String packageName) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(
                    "application_config",
                    new String[]{"custom_fan_speed"},
                    "package_name=?",
                    new String[]{packageName},
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) {
                    return -2;
                } else {
                    return cursor.getInt(0);
                }
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same -2 and -1 scheme; performance_mode exists after onCreate or upgradeToVersion9,
     * otherwise the query throws and -1 is returned.
     */
    public int getPerformanceMode(String packageName) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(
                    "application_config",
                    new String[]{"performance_mode"},
                    "package_name=?",
                    new String[]{packageName},
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) {
                    return -2;
                } else {
                    return cursor.getInt(0);
                }
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * id is the primary key, so at most one row matches; an unknown id gives null.
     */
    public String getConfigContent(String id) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(
                "config_list",
                new String[]{"content"},
                "id=?",
                new String[]{id},
                null, null, "position"
        )) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Rows come back in ascending position order. A list is always returned, empty when nothing
     * matches.
     */
    public List<String> getConfigContents(String packageName) {
        boolean global = TextUtils.isEmpty(packageName);
        ArrayList<String> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(
                "config_list",
                new String[]{"content"},
                global ? "package_name IS NULL" : "package_name=?",
                global ? null : new String[]{packageName},
                null, null, "position"
        )) {
            result.ensureCapacity(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    /**
     * An aggregate query always yields one row, so a package with no configs reads as a count of
     * 0.
     */
    public int countConfigs(String packageName) {
        boolean global = TextUtils.isEmpty(packageName);
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(
                "config_list",
                new String[]{"COUNT(*)"},
                global ? "package_name IS NULL" : "package_name=?",
                global ? null : new String[]{packageName},
                null, null, "position"
        )) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * MAX also yields one row when nothing matches, with a NULL column in that case.
     */
    public int getMaxPosition(String packageName) {
        boolean global = TextUtils.isEmpty(packageName);
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(
                "config_list",
                new String[]{"MAX(position)"},
                global ? "package_name IS NULL" : "package_name=?",
                global ? null : new String[]{packageName},
                null, null, "position"
        )) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * The WHERE clause tests a last_config column, so only config_list rows with a matching
     * last_config entry for this package survive the LEFT JOIN. If the stored id no longer exists
     * in config_list, for instance after deleteConfig, the result is null.
     */
    public String getLastConfigContent(String packageName) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(
                "config_list LEFT JOIN last_config ON config_list.id=last_config.id",
                new String[]{"config_list.content"},
                "last_config.package_name=?",
                new String[]{packageName},
                null, null, "config_list.position"
        )) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Changes only content; id, package and position stay, so the row keeps its place in the
     * ordered lists.
     */
    public void updateConfig(String id, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);

        SQLiteDatabase db = getWritableDatabase();
        db.update("config_list", values, "id=?", new String[]{id});
    }

    /**
     * replace runs INSERT OR REPLACE, and package_name is the primary key of last_config, so a
     * second call for the same package overwrites the earlier id instead of adding a row.
     */
    public void setLastConfig(String packageName, String lastConfig) {
        ContentValues values = new ContentValues();
        values.put("id", lastConfig);
        values.put("package_name", packageName);

        SQLiteDatabase db = getWritableDatabase();
        db.replace("last_config", null, values);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the full current schema at once, so a new file never passes through onUpgrade
        // and already has performance_mode, fan_mode and custom_fan_speed.
        db.execSQL("" +
                "CREATE TABLE IF" +
                " NOT EXISTS config_list (" +
                "id VARCHAR(100) PRIMARY KEY," +
                "package_name VARCHAR(100)," +
                "position INTEGER," +
                "content TEXT NOT NULL" +
                ");");

        db.execSQL("" +
                "CREATE TABLE IF" +
                " NOT EXISTS last_config (" +
                "package_name VARCHAR(100) PRIMARY KEY," +
                "id VARCHAR(100)" +
                ");");
        //应用设置表
        db.execSQL("" +
                "CREATE TABLE IF" +
                " NOT EXISTS application_config (" +
                "package_name VARCHAR(100) PRIMARY KEY," +
                "controller_style INTEGER," +
                "performance_mode INTEGER," +
                "fan_mode INTEGER," +
                "custom_fan_speed INTEGER," +
                "triiger_input_mode INTEGER" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("gameAssistant", "onUpgrade newVersion = " + newVersion);
        // Files older than version 6 lack application_config, so it is created here in its early
        // two-column form and the steps below add the other columns.
        if (oldVersion < 6) {
            db.execSQL("" +
                    "CREATE TABLE IF" +
                    " NOT EXISTS application_config (" +
                    "package_name VARCHAR(100) PRIMARY KEY," +
                    "controller_style INTEGER," +
                    "triiger_input_mode INTEGER" +
                    ");");
        }
        // The branch is chosen by the target version, not the source one: with target 9 only the
        // version-9 columns are added.
        if (newVersion == 9) {
            Log.d("GameAssistance", "onUpgrade newVersion = " + newVersion);
            upgradeToVersion9(db);

        } else if (newVersion == 11) {
            // A database at version 9 or 10 already holds performance_mode and fan_mode; only
            // custom_fan_speed is added to it.
            try {
                if (oldVersion < 9) {
                    upgradeToVersion9(db);
                }

                //新增自定义风扇档位
                db.execSQL("" +
                        "ALTER TABLE application_config ADD COLUMN custom_fan_speed INTEGER;"
                );
            } catch (Exception e) {
                // A failure anywhere in the chain, such as ALTER TABLE on a column that already
                // exists, is logged and swallowed, so onUpgrade returns normally and the file is
                // still stamped with the new version.
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds two columns, then rewrites the stored value 3 to -2 in controller_style and in
     * triiger_input_mode; rows holding any other value keep it. An ALTER on an existing column
     * throws and stops the remaining steps.
     */
    private static void upgradeToVersion9(SQLiteDatabase db) {
        //新增风扇模式,表现模式
        db.execSQL("" +
                "ALTER TABLE application_config ADD COLUMN performance_mode INTEGER;"
        );
        db.execSQL("" +
                "ALTER TABLE application_config ADD COLUMN fan_mode INTEGER;"
        );
        ContentValues values = new ContentValues();
        ContentValues inputModecontentValues = new ContentValues();
        values.put("controller_style", -2);
        inputModecontentValues.put("triiger_input_mode", -2);
        db.update("application_config", values, "controller_style=?", new String[]{"3"});
        db.update("application_config", inputModecontentValues, "triiger_input_mode=?", new String[]{"3"});
    }

    /**
     * An empty override replaces the default SQLiteOpenHelper behaviour, which throws on a lower
     * version, so a file written by a newer version opens with its schema left as is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 不要在这里做降级处理
    }

}
