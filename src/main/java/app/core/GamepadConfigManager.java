/*
 * Stores gamepad mapping configurations as Gson JSON through ConfigDatabaseHelper, tracks which
 * configuration is current for each package, and tells registered ConfigListener objects about
 * additions, deletions, updates and package switches. Each write goes to storage first, and a
 * notification is posted to mainHandler only if that call does not throw. Listeners therefore run
 * later, on the thread whose Looper created the manager, not inside the calling method. init must
 * be called before getInstance, which throws otherwise. On construction, when storage reports no
 * configurations, the empty default configuration is saved and made current.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ro.mapping.base.config.GamepadConfig;
import com.ro.mapping.sdk.config.EmptyGamepadConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.ConfigDatabaseHelper;

import com.google.gson.reflect.TypeToken;

public class GamepadConfigManager {
    /**
     * This compact Gson instance is shared by every database read and write; only writeConfig
     * builds a separate pretty-printing instance for exported streams.
     */
    private static final Gson gson = new GsonBuilder().create();

    private static final Type configType = new TypeToken<GamepadConfig>() {
    }.getType();

    private final GamepadConfig defaultConfig;

    private final String packageName;

    private final ConfigDatabaseHelper storage;

    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that runs the
     * manager's constructor, so that thread must have a Looper, as the Android main thread does.
     */
    private final Handler mainHandler = new Handler();

    public GamepadConfigManager(Context context) {
        packageName = context.getPackageName();

        storage = new ConfigDatabaseHelper(context);

        // If constructing EmptyGamepadConfig throws, defaultConfig stays null, and the first-run
        // saveConfig and applyConfig calls fail inside their own try blocks, which only print the
        // stack trace.
        GamepadConfig readConfig = null;
        try {
            readConfig = new EmptyGamepadConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        defaultConfig = readConfig;

        // 还没有任何配置时，存入默认配置并切换到它
        int configState = countConfigs(null);
        if (configState == 0) {
            try {
                saveConfig(defaultConfig);
                applyConfig(null, defaultConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入配置
     *
     * @param config 要写入的配置
     * @param out    输出流
     */
    public static void writeConfig(GamepadConfig config, OutputStream out) throws IOException {
        // Pretty printing keeps exported files readable. The finally block closes out even when
        // the write throws, so callers must not reuse the stream.
        Gson gsonWrite = new GsonBuilder().setPrettyPrinting().create();

        String json = gsonWrite.toJson(config);

        try {
            out.write(json.getBytes());
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static GamepadConfigManager instance;

    public static GamepadConfigManager getInstance() {
        if (instance == null) {
            // Unlike ActivityTracker, this getter throws an exception instead of returning null
            // when init has not run.
            throw new IllegalStateException("Please init me!");
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (GamepadConfigManager.class) {
                if (instance == null) {
                    instance = new GamepadConfigManager(context);
                }
            }
        }
    }

    private void dispatchAdded(GamepadConfig config) {
        for (ConfigListener listener : listeners) {
            listener.onConfigAdded(config);
        }
    }

    private void dispatchDeleted(GamepadConfig config) {
        for (ConfigListener listener : listeners) {
            listener.onConfigDeleted(config);
        }
    }

    private void dispatchUpdated(GamepadConfig config) {
        for (ConfigListener listener : listeners) {
            listener.onConfigUpdated(config);
        }
    }

    private void dispatchPackageChanged(String packageName) {
        for (ConfigListener listener : listeners) {
            listener.onPackageChanged(packageName);
        }
    }

    private void postAdded(GamepadConfig config) {
        // The lambda captures config now but calls dispatchAdded only when the message runs. A
        // listener added in between still receives the notification, and one removed in between
        // does not.
        mainHandler.post(() -> dispatchAdded(config));
    }

    private void postDeleted(GamepadConfig config) {
        mainHandler.post(() -> dispatchDeleted(config));
    }

    private void postUpdated(GamepadConfig config) {
        mainHandler.post(() -> dispatchUpdated(config));
    }

    private void postPackageChanged(String packageName) {
        mainHandler.post(() -> dispatchPackageChanged(packageName));
    }

    /**
     * 读取配置，反序列化
     */
    public static GamepadConfig readConfig(InputStream in) throws Exception {
        // try-with-resources closes the reader, and with it the caller's stream, once parsing ends
        // or fails.
        try (Reader reader = new InputStreamReader(in)) {
            return gson.fromJson(reader, configType);
        }
    }


    /**
     * 移除 ConfigListener
     */
    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * 切换配置文件
     */
    public void applyConfig(String packageName, GamepadConfig config) {
        try {
            // TextUtils.equals treats two nulls as equal, so a null target package matches a
            // config whose packageName is also null.
            boolean samePackage = TextUtils.equals(config.packageName, packageName);

            // 切换包名
            if (samePackage) {
                // In the matching case, the config becomes the last-used one for the target
                // package, or for this app's own package when packageName is null.
                storage.setLastConfig(packageName == null ? this.packageName : packageName, config.id);
                postPackageChanged(packageName);
            } else {
                // In the mismatch case, the target package loses its last-used entry and the
                // config is recorded for this app's own package instead; each step posts its own
                // package change, the second with null. Example: applyConfig("a", c) with
                // c.packageName "b" deletes the entry for "a", posts "a", sets the own package to
                // c.id, then posts null.
                storage.deleteLastConfig(packageName == null ? this.packageName : packageName);
                postPackageChanged(packageName);
                storage.setLastConfig(this.packageName, config.id);
                postPackageChanged(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新配置
     */
    public void updateConfig(GamepadConfig config) {
        try {
            // Unlike saveConfig, this call does not pass config.packageName to storage; only the
            // id and the serialized JSON are passed.
            storage.updateConfig(config.id, gson.toJson(config));
            postUpdated(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加 ConfigListener
     */
    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * 持久化配置，序列化
     */
    public void saveConfig(GamepadConfig config) {
        try {
            // Listeners receive onConfigAdded only if insertConfig returns normally; any failure,
            // including a null config, is printed and swallowed.
            storage.insertConfig(config.id, config.packageName, gson.toJson(config));
            postAdded(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除配置，通过id去删除
     */
    public void deleteConfig(GamepadConfig config) {
        try {
            storage.deleteConfig(config.id);
            postDeleted(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载配置
     */
    public GamepadConfig loadConfig(String id) {
        String json = storage.getConfigContent(id);
        // Returns null when storage holds no content for the id; malformed JSON is not caught here
        // and propagates from Gson.
        if (json == null) return null;

        return gson.fromJson(json, configType);
    }

    /**
     * 获取应用的配置数量
     */
    public int countConfigs(String packageName) {
        return storage.countConfigs(packageName);
    }

    /**
     * 获取应用的配置文件包
     */
    public GamepadConfig getConfigForPackage(String packageName) {

        // A null package means this app's own package, matching the fallback in applyConfig. Null
        // is returned when nothing is stored or reading fails.
        if (packageName == null) packageName = this.packageName;

        try {
            String json = storage.getLastConfigContent(packageName);

            if (json != null) {
                return gson.fromJson(json, configType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 获取所有配置
     */
    public List<GamepadConfig> getConfigList(String packageName) {
        // packageName goes to storage unchanged, without the own-package fallback that
        // getConfigForPackage applies.
        List<String> list = storage.getConfigContents(packageName);

        List<GamepadConfig> array = new ArrayList<>(list.size());

        for (String json : list) {
            array.add(gson.fromJson(json, configType));
        }

        return array;
    }

    /**
     * 获取默认配置
     */
    public GamepadConfig getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * 获取应用的风扇模式
     */
    public int getFanMode(String packageName) {
        try {
            if (storage != null) {
                return storage.getFanMode(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 signals that storage is missing or the query failed; the same holds for the fan speed
        // and performance mode getters below.
        return -1;
    }

    /**
     * 获取应用的自定义风扇档位
     */
    public int getCustomFanSpeed(String packageName) {
        try {
            if (storage != null) {
                return storage.getCustomFanSpeed(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取应用的性能模式
     */
    public int getPerformanceMode(String packageName) {
        try {
            if (storage != null) {
                return storage.getPerformanceMode(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 配置文件变更的监听器
     */
    public interface ConfigListener {

        /**
         * 新增配置文件后回调
         */
        void onConfigAdded(GamepadConfig config);

        /**
         * 删除配置文件后回调
         */
        void onConfigDeleted(GamepadConfig config);

        /**
         * 更新包名
         */
        void onPackageChanged(String packageName);

        /**
         * 更新配置文件
         */
        void onConfigUpdated(GamepadConfig config);
    }
}
