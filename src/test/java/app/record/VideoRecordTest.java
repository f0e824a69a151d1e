/*
 * Tests screen recording from the consent screen to the saved video. setUp sends the Rx
 * computation and new-thread schedulers to one TestScheduler, declares a codec, and records each
 * record-status broadcast as on or off. consent() runs CaptureActivity and answers its request;
 * record() builds the service from the intent that answer started. tick() moves the scheduler in
 * 55 ms steps and runs the main looper. Tests cover refused and foreign results, a recording run
 * to its end, a drag and a tap, a recorder that can't start, and a media store that can't take the
 * video.
 */
package app.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Canvas;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ro.gameassistant.R;
import com.ro.gameassistant.activity.CaptureActivity;
import com.ro.gameassistant.receiver.RecordReceiver;
import com.ro.gameassistant.service.VideoRecordService;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screen recording as the drawer starts it: consent in CaptureActivity, then VideoRecordService and
 * its presenter with the overlay button. Robolectric plays the device: the consent result carries a
 * projection token, the codec list holds an AVC decoder, and the 55 ms ticker runs on a TestScheduler
 * whose ticks the main looper then delivers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VideoRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestScheduler ticker = new TestScheduler();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // Both schedulers point at the ticker, so the recording's timing moves only when tick()
        // advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> ticker);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> ticker);
        CodecProfileLevel avc = new CodecProfileLevel();
        avc.profile = CodecProfileLevel.AVCProfileHigh;
        avc.level = CodecProfileLevel.AVCLevel4;
        // The only codec declared: AVC up to 1920 by 1080, taking a surface as input.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new CodecProfileLevel[] {avc}).build())
                .build());
        // Each broadcast on the status action is recorded through the receiver's two callbacks.
        app.registerReceiver(new RecordReceiver() {
            @Override public void onRecordOff() { heard.add("off"); }
            @Override public void onRecordOn() { heard.add("on"); }
        }, new IntentFilter("com.retrostation.gameassistant.RECORD_STATUS"));
        // Only services started by this test are seen by getNextStartedService.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        // Puts the default schedulers back so later tests don't run on this ticker.
        RxJavaPlugins.reset();
    }

    /** CaptureActivity as the drawer starts it, answered by the consent dialog. */
    private CaptureActivity consent(int resultCode) {
        Intent start = new Intent(app, CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        // The consent request the activity started for result; the answer is sent back as that
        // request's result.
        Intent ask = shadowOf(capture).getNextStartedActivityForResult().intent;
        Binder token = new Binder();
        // A binder whose local interface is a do-nothing projection, so the result carries a
        // usable token.
        token.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        shadowOf(capture).receiveResult(ask, resultCode, new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token));
        return capture;
    }

    private VideoRecordService record(Intent start) {
        // create, then one start command with no flags and start id 1.
        return Robolectric.buildService(VideoRecordService.class, start).create().startCommand(0, 1).get();
    }

    /** The record button's window, if one is shown. */
    private View overlay() {
        // Searched by the button's id among every view the shadow window manager holds; null when
        // none is shown.
        return Shadow.<ShadowWindowManagerImpl>extract(app.getSystemService(WindowManager.class)).getViews()
                .stream().filter(v -> v.getId() == R.id.bt_btn).findFirst().orElse(null);
    }

    private void tick(int times) {
        // The ticker is advanced first and the looper idled after, since ticks reach the view
        // through the main thread.
        ticker.advanceTimeBy(55L * times, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void grantedConsentStartsTheRecordingService() {
        CaptureActivity capture = consent(Activity.RESULT_OK);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VideoRecordService.class.getName(), started.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, started.getIntExtra("resultCode", 0));
        // The consent result is passed on to the service in the data extra.
        assertNotNull(started.getParcelableExtra("data"));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void refusedOrForeignResultsOnlyToast() {
        CaptureActivity refused = consent(Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.capture_rejected_notice), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        CaptureActivity other = consent(Activity.RESULT_OK);
        // The earlier consent already started a service; clearing it lets the null check below see
        // only what request code 7 causes.
        shadowOf(app).clearStartedServices();
        // A result for another request code is treated as a failure: a toast and no service.
        shadowOf(other).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        assertEquals(app.getString(R.string.capture_failure_notice), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** On a screen taller than the codec takes, the recording is scaled down to the codec's size. */
    @Test
    @Config(qualifiers = "w1080dp-h2400dp-mdpi")
    public void aFullRingStopsSavesAndReportsOff() {
        consent(Activity.RESULT_OK);
        VideoRecordService service = record(shadowOf(app).getNextStartedService());
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "recorder"), "mediaRecorder"));
        // A 1080 by 2400 screen scaled to fit the codec's 1080: 1080 / 2400 = 0.45, and 1080 ×
        // 0.45 = 486 wide.
        assertEquals(1080, recorder.getVideoHeight());
        assertEquals(486, recorder.getVideoWidth());
        assertEquals(app.getString(R.string.record_service), shadowOf(service).getLastForegroundNotification()
                .extras.getString("android.title"));
        assertTrue(VideoRecordPresenter.isRecording());
        assertEquals(List.of("on"), heard);
        View button = overlay();

        // 100 ticks of 55 ms sweep half the ring, 180 degrees, so 200 ticks fill it.
        tick(100);
        Canvas canvas = new Canvas();
        button.draw(canvas);
        assertEquals(180f, shadowOf(canvas).getDrawnArc(1).sweepAngle, 0f);
        assertTrue(VideoRecordPresenter.isRecording());

        // 201 ticks in all, past the 200 that fill the ring, so the recording stops.
        tick(101);
        assertFalse(VideoRecordPresenter.isRecording());
        assertEquals(List.of("on", "off"), heard);
        assertNull(overlay());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // No temp file is left once the video is saved.
        String[] noTemp = service.getCacheDir().list((dir, name) -> name.startsWith("temp"));
        assertEquals(0, noTemp.length);
        try (Cursor saved = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            // The toast ends with the saved file's display name.
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getString(0)));
            assertEquals("video/mp4", saved.getString(1));
        }
        // The saved video is announced to the media scanner with its uri.
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertNotNull(scan.getData());
    }

    @Test
    public void aDragMovesTheButtonAndATapStopsEarly() {
        consent(Activity.RESULT_OK);
        VideoRecordService service = record(shadowOf(app).getNextStartedService());
        View overlay = overlay();
        tick(10);

        // A 200 px drag to x 300 places the button's window so its centre is under the finger.
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 400);
        touch(overlay, MotionEvent.ACTION_MOVE, 300, 400);
        touch(overlay, MotionEvent.ACTION_UP, 300, 400);
        tick(1);
        assertTrue(VideoRecordPresenter.isRecording());
        assertEquals(300 - overlay.getWidth() / 2, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);

        touch(overlay, MotionEvent.ACTION_DOWN, 300, 400);
        // A move of 10 by 5 px still counts as a tap and stops the recording early.
        touch(overlay, MotionEvent.ACTION_MOVE, 310, 405);
        touch(overlay, MotionEvent.ACTION_UP, 310, 405);
        tick(1);
        assertFalse(VideoRecordPresenter.isRecording());
        assertEquals(List.of("on", "off"), heard);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * From Android 13 the recorder records into a temp file, before it into Movies itself; either
     * gives up when it can't record, and the recording is off once the service has ended.
     */
    @Test
    public void aRecorderThatFailsToStartToastsAndFinishes() {
        // The current SDK, then 32, which is below Android 13, so both the temp-file and the
        // direct recorder paths run.
        for (int sdk : new int[] {Build.VERSION.SDK_INT, 32}) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            heard.clear();
            // a result with no projection token: the recorder has no screen to record
            ServiceController<VideoRecordService> controller = Robolectric.buildService(VideoRecordService.class,
                    new Intent().putExtra("resultCode", Activity.RESULT_OK).putExtra("data", new Intent())).create().startCommand(0, 1);

            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.record_error)));
            assertNull(overlay());
            // The service stops itself without showing the button.
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            // Recording is asserted off only after destroy; on is heard before off even though
            // nothing was recorded.
            controller.destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(VideoRecordPresenter.isRecording());
            assertEquals(List.of("on", "off"), heard);
            // Clears the toast so the next round's check sees only its own.
            ShadowToast.reset();
        }
    }

    /** A media volume that takes no row, or a row but not its file. */
    public static class UnavailableVolume extends ContentProvider {
        /**
         * The answer to insert: null refuses the row, a uri accepts it.
         */
        Uri row;
        int deleted;
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return row; }
        /**
         * Counts deletes. Opening the row's file fails, since openFile is not overridden and
         * ContentProvider's default throws FileNotFoundException.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return ++deleted; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aVideoTheMediaStoreCantTakeIsToldAsFailedAndItsRecordingKept() {
        // Registered under the media authority, so MediaStore calls reach this provider.
        UnavailableVolume volume = Robolectric.setupContentProvider(UnavailableVolume.class, MediaStore.AUTHORITY);
        // First a volume that refuses the row, then one that takes the row but not the file.
        for (Uri row : new Uri[] {null, Uri.parse("content://media/external_primary/video/media/1")}) {
            volume.row = row;
            consent(Activity.RESULT_OK);
            VideoRecordService service = record(shadowOf(app).getNextStartedService());
            // 201 ticks run the recording to its end, where saving fails.
            tick(201);
            assertEquals(app.getString(R.string.record_error), ShadowToast.getTextOfLatestToast());
            assertFalse(VideoRecordPresenter.isRecording());
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
        // Both rounds leave their recording in the cache dir.
        assertEquals(2, app.getCacheDir().list((dir, name) -> name.startsWith("temp")).length);
        // One delete, from the round whose row was inserted but could not be written.
        assertEquals(1, volume.deleted);
        // With no saved video, nothing goes to the media scanner.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }
}
