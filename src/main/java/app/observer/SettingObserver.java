/*
 * Watches one system setting and routes both its initial state and every later change into the
 * overridable onSettingChanged hook, whose base version does nothing. register subscribes for all
 * users, including descendant URIs, and calls the hook once. Each later notification calls it
 * again until unregister.
 */
package app.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;

public class SettingObserver extends ContentObserver {
    private final ContentResolver resolver;
    private final String settingName;

    public SettingObserver(ContentResolver resolver, String settingName) {
        // new Handler() binds to the calling thread's Looper, so construct this on a Looper
        // thread; onChange then runs on that thread.
        super(new Handler()); // 使用当前线程的 Handler
        this.resolver = resolver;
        this.settingName = settingName;
    }

    public void register() {
        // Descendants flag true also reports changes under this setting's URI, for all users.
        resolver.registerContentObserver(
                Settings.System.getUriFor(settingName),
                true,
                this,
                UserHandle.USER_ALL
        );
        onSettingChanged(); // 初始化时立即更新一次
    }

    public void unregister() {
        resolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        onSettingChanged();
    }

    // 子类可重写此方法实现具体逻辑
    public void onSettingChanged() {
        // 默认不做任何操作，由子类覆盖
    }
}
