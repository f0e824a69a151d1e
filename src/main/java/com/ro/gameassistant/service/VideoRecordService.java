/*
 * A foreground service that records the screen through a MediaProjection. onStartCommand first
 * posts the notification and calls startForeground. It then builds the projection from the
 * intent's "resultCode" and "data" extras and hands it, with the WindowManager, to the
 * VideoRecordPresenter created in onCreate. stopRecording only stops the service, and onDestroy
 * stops and releases the presenter.
 */
package com.ro.gameassistant.service;

import app.record.VideoRecordPresenter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.view.WindowManager;

import com.ro.gameassistant.R;

import java.util.Objects;

public class VideoRecordService extends Service {
    private VideoRecordPresenter recorder;
    private MediaProjectionManager projectionManager;
    private WindowManager windowManager;

    /**
     * The channel id is the notification id as a string, and the same id is used for the builder
     * and startForeground.
     */
    private void showForegroundNotification() {
        CharSequence name = getBaseContext().getString(R.string.record_service);
        String description = "VideoRecordService";
        int notificationId = 123456;
        int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
        NotificationChannel mChannel =
                new NotificationChannel(String.valueOf(notificationId), name, importance);
        mChannel.setDescription(description);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);

        Notification notification = new Notification.Builder(this, String.valueOf(notificationId))
                .setContentTitle(getBaseContext().getString(R.string.record_service))
                .setContentText(getBaseContext().getString(R.string.recording))
                .setSmallIcon(R.drawable.ic_introductions_video)
                .build();
        startForeground(notificationId, notification);
    }

    public void startRecording(WindowManager windowManager, MediaProjection projection) {
        recorder.start(windowManager, projection);
    }

    public void stopRecording() {
        // The recorder itself is stopped in onDestroy, which stopSelf leads to.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = Objects.requireNonNull((WindowManager) getSystemService(WINDOW_SERVICE));
        projectionManager = (MediaProjectionManager) getSystemService(Context
                .MEDIA_PROJECTION_SERVICE);
        recorder = new VideoRecordPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared after stopping, so a repeated destroy does not stop the recorder
        // twice.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called before the intent check, so the service goes foreground even when the intent is
        // null.
        showForegroundNotification();
        if (intent != null) {
            // A missing extra defaults to 0 and is passed on to getMediaProjection unchanged.
            int resultCode = intent.getIntExtra("resultCode", 0);
            Intent data = intent.getParcelableExtra("data");
            MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
            startRecording(windowManager, projection);
        }
        // A recording can't outlive its process, so the system doesn't restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }
}
