/*
 * Delivers system user-switch events to listeners within this process through one lazily created
 * instance. The first getInstance call builds it, reading the initial application to form a log
 * tag and registering a single observer with the activity manager service. Each observer callback
 * logs when debug logging is on and forwards the event to every listener in the list. After
 * unregisterObserver succeeds, no shown path registers the observer again.
 */
package app.userswitch;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.app.UserSwitchObserver;
import android.content.Context;
import android.os.IRemoteCallback;
import android.os.RemoteException;
import android.util.Log;
import android.util.Singleton;

import java.util.concurrent.CopyOnWriteArrayList;

public class UserSwitchManager {
    /**
     * Computed once at class load, so changing the log level later has no effect on this class.
     */
    private static final boolean debuggable = Log.isLoggable(UserSwitchManager.class.getSimpleName(), Log.DEBUG);
    private static final Singleton<UserSwitchManager> singleton = new Singleton<UserSwitchManager>() {
        @Override protected UserSwitchManager create() { return new UserSwitchManager(); }
    };
    public static UserSwitchManager getInstance() { return singleton.get(); }

    private Context context;
    /**
     * Copy-on-write lets the observer iterate while listeners are added or removed on other
     * threads without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<UserSwitchListener> listeners;
    private boolean registered;
    private final String tag;

    private final UserSwitchObserver userSwitchObserver = new UserSwitchObserver() {
        @Override
        public void onForegroundProfileSwitch(int newProfileId) {
            if (debuggable) Log.d(tag, "onForegroundProfileSwitch:  newProfileId = " + newProfileId);
            listeners.forEach(listener -> listener.onForegroundProfileSwitch(newProfileId));
        }
        @Override
        public void onLockedBootComplete(int newUserId) {
            if (debuggable) Log.d(tag, "onLockedBootComplete:  newUserId = " + newUserId);
            listeners.forEach(listener -> listener.onLockedBootComplete(newUserId));
        }
        @Override
        public void onUserSwitchComplete(int newUserId) {
            if (debuggable) Log.d(tag, "onUserSwitchComplete:  newUserId = " + newUserId + ",,is curr user = "+ app.users.UserUtils.isCurrentUser());
            listeners.forEach(listener -> listener.onUserSwitchComplete(newUserId));
        }
        @Override
        public void onUserSwitching(int newUserId, IRemoteCallback reply) throws RemoteException {
            // Passes the reply to the base implementation before notifying listeners.
            super.onUserSwitching(newUserId, reply);
            if (debuggable) Log.d(tag, "onUserSwitching:  newUserId = " + newUserId);
            listeners.forEach(listener -> listener.onUserSwitching(newUserId));
        }
    };

    private void registerObserver() {
        // Guards against registering the same observer twice.
        if (registered) return;
        try {
            ActivityManager.getService().registerUserSwitchObserver(userSwitchObserver, tag);
            // Set only after the remote call returns, so a RemoteException leaves the flag false
            // and unregisterObserver then does nothing.
            registered = true;
        } catch (RemoteException e) {
            if (debuggable) { Log.d(tag, "registerUserSwitchObserver: --- " + e.getMessage()); e.printStackTrace(); }
        }
    }

    private UserSwitchManager() {
        context = AppGlobals.getInitialApplication();
        // The tag is the package name plus a suffix, and it is also passed as the observer's name
        // on registration.
        tag = String.format("%s.UserHandle", context.getPackageName());
        listeners = new CopyOnWriteArrayList<>();

        registerObserver();
    }

    /**
     * Duplicates are ignored, so a listener added twice still receives each event once.
     */
    public void addListener(UserSwitchListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }
    public void removeListener(UserSwitchListener listener) { if (listeners.contains(listener)) listeners.remove(listener); }

    /**
     * Only onUserSwitchComplete must be implemented; the other events default to no-ops.
     */
    public interface UserSwitchListener {
        default void onUserSwitching(int newUserId) {}
        default void onForegroundProfileSwitch(int newProfileId) {}
        default void onLockedBootComplete(int newUserId) {}
        void onUserSwitchComplete(int newUserId);
    }

    public void unregisterObserver() {
        if (!registered) return;
        try {
            ActivityManager.getService().unregisterUserSwitchObserver(userSwitchObserver);
            registered = false;
        } catch (RemoteException e) {
            if (debuggable) { Log.d(tag, "unregisterUserSwitchObserver: --- " + e.getMessage()); e.printStackTrace(); }
        }
    }
}
