/*
 * A Binder that works out which app uids belong to a secondary display and publishes them in the
 * sys.audio.uids property. onTransact turns two transaction codes into named focus events, and
 * ForegroundAppMonitorV4Service.onEvent calls handleFocusRequest directly. Both paths collect the
 * apps on displayInfo.first, drop two system packages, adjust the list by the current audio focus
 * holder, write it comma-joined and re-apply the current music volume.
 */
package com.ro.gameassistant.service;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.media.IAudioService;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import task.TaskUtils;

public class MultiDisplayVolumeControl extends Binder {
    private static final String TAG = MultiDisplayVolumeControl.class.getSimpleName();

    /**
     * Transaction codes handled in onTransact; any other code goes to Binder's default handling.
     */
    private Map<Integer, String> audioFocusNames = new HashMap<Integer, String>() {
        {
            put(1025, "APP_REQUEST_AUDIO_FOCUS");
            put(1026, "APP_ABANDON_AUDIO_FOCUS");
        }
    };

    private IActivityManager activityManager;
    private Context context;
    private Pair<Integer, Boolean> displayInfo;
    private AudioManager audioManager;
    private IAudioService audioService;

    MultiDisplayVolumeControl(Context context, Pair<Integer, Boolean> displayInfo) {
        this.context = context;
        this.activityManager = ActivityManager.getService();
        this.audioService = IAudioService.Stub.asInterface(ServiceManager.getService(Context
                .AUDIO_SERVICE));
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.displayInfo = displayInfo;
    }

    /**
     * Looks the method up by reflection and returns its String result; it returns null when the
     * method is missing, the call fails or the result is not a String.
     */
    private String queryAudioFocusInfo() {
        try {
            Method getCurrAudioFocusInfo = IAudioService.class.getDeclaredMethod
                    ("getCurrAudioFocusInfo");
            Object invoke = getCurrAudioFocusInfo.invoke(audioService);
            if (invoke instanceof String) {
                return (String) invoke;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads fields from the focus string: index 1 is the display id and index 2 is the uid. For
     * example, "x,2,10123" with displayInfo.first 2 adds "10123", and the same uid with display 0
     * is removed. No comma or fewer than three fields leaves the list unchanged. A non-numeric
     * display id throws, and applyAudioUids catches it. The list is changed in place and returned.
     */
    private List<String> updateAudioUids(List<String> audioUids) {
        String info = queryAudioFocusInfo();
        if (!TextUtils.isEmpty(info) && info.indexOf(",") != -1) {
            String[] item = info.split(",");
            if (item.length > 2) {
                int displayId = Integer.valueOf(item[1]);
                String uid = item[2];
                if (displayId == displayInfo.first && !audioUids.contains(uid)) {
                    audioUids.add(uid);
                }
                if (displayId == Display.DEFAULT_DISPLAY && audioUids.contains(uid)) {
                    audioUids.remove(uid);
                }
            }
        }

        return audioUids;
    }

    void handleFocusRequest(String... reasons) {
        // Apps are looked up on the secondary display for the context's user.
        applyAudioUids(TaskUtils.getAppsOnDisplay(activityManager, displayInfo.first, context.getUserId()), reasons);
    }

    public void applyAudioUids(List<ApplicationInfo> infos, String... reasons) {
        // A null list writes nothing. Null entries and the two system packages are skipped, and
        // the property is replaced as a whole on each call.
        if (infos != null) {
            try {
                List<String> uids = new ArrayList<>();
                for (ApplicationInfo info : infos) {
                    if (info == null || "com.android.systemui".equals(info.packageName) ||
                            "com.android.launcher3".equals(info.packageName)) {
                        continue;
                    }
                    uids.add(String.valueOf(info.uid));
                }
                SystemProperties.set("sys.audio.uids",
                        TextUtils.join(",", updateAudioUids(uids)));
                // Sets the music stream to its current volume with no flags, so the level stays
                // the same.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume
                        (AudioManager.STREAM_MUSIC), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String focusName = audioFocusNames.get(code);
        if (focusName != null) {
            handleFocusRequest(focusName);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
