/*
 * Checks that a SettingObserver hears changes to its own settings key only while it is registered.
 */
package app.observer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import settings.AppSettingKeys;

@RunWith(RobolectricTestRunner.class)
public class SettingObserverTest {
    @Test
    public void observerHearsItsSettingFromRegisterUntilUnregister() {
        Context app = RuntimeEnvironment.getApplication();
        List<Boolean> heard = new ArrayList<>();
        SettingObserver observer = new SettingObserver(app.getContentResolver(), AppSettingKeys.keepScreenOn.getKey()) {
            @Override
            public void onSettingChanged() {
                // Records the value at callback time, not the value that was set.
                heard.add(AppSettingKeys.keepScreenOn.getValue());
            }
        };
        observer.register();
        AppSettingKeys.keepScreenOn.setValue(true);
        // This key is a different one, so its change must not reach the observer.
        AppSettingKeys.autoCleanProcesses.setValue(true);
        // Change callbacks run on the main looper, so it is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        observer.unregister();
        AppSettingKeys.keepScreenOn.setValue(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The false can only have been recorded before the value became true, so register called
        // onSettingChanged at once. The true is the heard change. The false set after unregister
        // is not heard.
        assertEquals(List.of(false, true), heard);
    }
}
