/*
 * Runs one screen recording for its service. start sets the static recording flag, broadcasts an
 * "on" status, adds a draggable floating button and starts a 55 ms main-thread ticker. It then
 * prepares a MediaRecorder by one of three paths and starts it, while a virtual display from the
 * given MediaProjection mirrors the screen into the recorder's surface. Each tick advances the
 * button's progress. At 100, or after a tap on the button, the ticker removes the overlay,
 * broadcasts "off", releases recorder, display and projection, publishes the video to the media
 * store and calls finish, which passes shutdown back to the service.
 */
package app.record;

import app.system.ToastUtil;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.ro.gameassistant.R;
import com.ro.gameassistant.service.ForegroundAppMonitorV4Service;
import com.ro.gameassistant.service.VideoRecordService;
import com.ro.gameassistant.view.VideoRecordButton;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import util.AppNames;
import util.ScreenUtils;

import app.userswitch.ApiLevels;

public class VideoRecordPresenter {
    /**
     * Owning service; it supplies the Context for resources, storage and broadcasts, and finish
     * asks it to stop recording.
     */
    private final VideoRecordService service;
    /**
     * Assigned in start before recorder setup and nulled by stopProjection, so
     * createVirtualDisplay must run while it is set.
     */
    private MediaProjection mediaProjection;
    /**
     * Created by one of the three setup paths; releaseRecorder releases it and sets it back to
     * null.
     */
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    /**
     * Density of the default display, read in start and passed to every virtual display.
     */
    private int screenDensity;
    /**
     * The floating button's root view, added by createOverlayButton and removed by whichever
     * teardown path runs; the ticker nulls it after removing it.
     */
    private View overlayView;
    /**
     * posX and posY hold the overlay's latest top-left position computed while dragging;
     * createOverlayButton seeds them with the start position.
     */
    private int posX;
    private int posY;
    /**
     * The ticker subscription. Disposing it is how each teardown marks the session as ended, and
     * start's catch checks isDisposed so a setup path that already tore down is not torn down
     * twice.
     */
    private Disposable disposable;


    /**
     * 录屏进度，每次递增 0.5
     */
    private float progress = 0;

    /**
     * 防误触标志，拖动结束时重置为 false
     */
    private boolean dragged = false;

    /**
     * 停止请求标志
     */
    private boolean stopRequested = false;

    /**
     * 录屏状态标志
     */
    private static boolean recording = false;

    /**
     * Only prepareRecorderQ9 sets this; saveToMediaStore reads it and, once the video is saved,
     * deletes it, so the two must run as a pair.
     */
    File tempFile;

    /**
     * Path shown in the success toast. Legacy and fallback setups record straight to it; on
     * Android 13 and later saveToMediaStore sets it to the public Movies path for display only,
     * since the bytes go through a content URI.
     */
    private String outputPath;

    public VideoRecordPresenter(VideoRecordService service) {
        this.service = service;

    }



    /**
     * Android 13+ setup: records into a fresh temp file in the cache directory at a
     * codec-supported size and rate, then creates the mirroring virtual display. Sources must be
     * set before the output format, and the format before encoders, sizes and rates, as
     * MediaRecorder requires; any IOException or runtime failure goes to start's catch.
     */
    private void prepareRecorderQ9() throws IOException {
        //initialize media recorder
        File tempDir = service.getCacheDir();
        tempDir.mkdirs();
        // createTempFile picks a unique name, so a new recording never overwrites an earlier temp
        // file that was kept after a failed copy.
        tempFile = File.createTempFile("temp", ".mp4", tempDir);
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        //init resolution
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics include the system bars, so the request covers the whole physical screen.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        // The float refresh rate is truncated, e.g. 59.94 Hz becomes 59 before the codec cap is
        // applied.
        int refreshRate = (int) windowManager.getDefaultDisplay().getRefreshRate();
        // The recorder and virtual display take the codec's supported size and capped frame rate.
        int[] supportedSize = computeSupportedSize(metrics.widthPixels,metrics.heightPixels,refreshRate);
        int width = supportedSize[0];
        int height = supportedSize[1];
        refreshRate = supportedSize[2];
        Log.d("VideoRecordPresenter", "initRecorderQ9: --- width = " + width + ",,height = " + height + ",,refreshRate = " + refreshRate);

        // Integer arithmetic runs left to right: a 1080×2400 screen at 60 fps gives 1080*2400*60 =
        // 155,520,000, /30 = 5,184,000, *6 = 31,104,000 bps. Multiplying by the rate before
        // dividing keeps truncation small.
        int videoBitrate = width * height * refreshRate / 30 * 6;

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingProfileLevel(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCLevel4);

        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoFrameRate(refreshRate); //after setVideoSource(), setOutFormat()
        mediaRecorder.setVideoEncodingBitRate(videoBitrate);

        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setAudioChannels(2);
        mediaRecorder.setAudioEncodingBitRate(512 * 1024);
        mediaRecorder.setAudioSamplingRate(30);

        mediaRecorder.setOutputFile(tempFile);
        mediaRecorder.prepare();

        // The recorder's input surface is only available after prepare, so the virtual display has
        // to be created last.
        virtualDisplay = createVirtualDisplay(width, height);
    }

    /**
     * 📺 返回录屏状态，true为录屏中，false为不在录屏
     * @return 录屏状态
     */
    public static boolean isRecording() {
        return recording;
    }

    /**
     * Copies the finished temp recording into a new MediaStore video row and returns its URI, or
     * null if the row cannot be created or written; tempFile is deleted only after a successful
     * copy. The file name joins the foreground app's name and a timestamp of the form yyyy-MM-dd
     * HH:mm:ss.
     */
    private Uri saveToMediaStore() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String filename = AppNames.getAppName(service, ForegroundAppMonitorV4Service.getCurrentPackage()) + "_" + sdf.format(new Date()) + ".mp4";
        File movieFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), filename);
        outputPath = movieFile.getPath();

        ContentValues movieContentValues = new ContentValues();
        movieContentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        movieContentValues.put(MediaStore.Images.Media.TITLE, service.getString(2131689680, AppNames.getAppName(service, ForegroundAppMonitorV4Service.getCurrentPackage())));
        movieContentValues.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
        // DATE_ADDED is in seconds while DATE_TAKEN is in milliseconds, hence the division by 1000
        // on only one of them.
        movieContentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        movieContentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        ContentResolver contentResolver = service.getContentResolver();
        Uri contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // insert returns null when the volume is unavailable or the row is refused; a failed
        // copy drops its row. Either way null is returned and the temp file is kept.
        Uri item = contentResolver.insert(contentUri, movieContentValues);
        if (item == null) {
            return null;
        }

        // try-with-resources closes the stream before the temp file is deleted, so the copy is
        // complete before its source goes.
        try (OutputStream outputStream = contentResolver.openOutputStream(item, "w")) {
            java.nio.file.Files.copy(tempFile.toPath(), outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            contentResolver.delete(item, null, null);
            return null;
        }
        tempFile.delete();


        return item;
    }

    /**
     * Registers the finished video with the media store and broadcasts a scan for it; call only
     * after releaseRecorder. Returns false when the video could not be saved.
     */
    private boolean scanMediaFile(){
        Uri contentUri;
        // Android 13+ records to a temp file, so its video first has to be copied in; older paths
        // already wrote to outputPath and only need a row whose DATA column points at it.
        if (ApiLevels.isAndroid13OrLater()){
            contentUri = saveToMediaStore();
            if (contentUri == null) {
                return false;
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, service.getString(2131689680, AppNames.getAppName(service, ForegroundAppMonitorV4Service.getCurrentPackage())));
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, outputPath);
            contentUri = service.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The broadcast carries the content URI of the row just created.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        service.sendBroadcast(intent);
        return true;
    }

    /**
     * 🔻 录屏结束时，释放🎞，🖥和💾
     */
    private void releaseRecorder() {
        // stop() throws if the recorder was never started or no frames arrived; the display and
        // projection are released all the same.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // reset then release frees the native recorder; nulling the field makes a second call
            // skip this block.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        // Ending the projection here means a new recording needs a fresh MediaProjection passed to
        // start, since a stopped projection cannot be reused.
        stopProjection();
    }

    /**
     * Moves an overlay window to screen offset x,y, truncating the floats; a null view, as after
     * the overlay is removed, is ignored. The view must already be attached through WindowManager
     * so its LayoutParams are WindowManager.LayoutParams.
     */
    private void moveView(WindowManager windowManager, View v, float x, float y) {
        if (v == null) {
			return;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
        params.x = (int) x;
        params.y = (int) y;
        windowManager.updateViewLayout(v, params);
    }

    /**
     * Tells a tap on the overlay from a drag: a drag moves the window, a tap sets stopRequested,
     * which the ticker picks up on its next tick. It writes the outer dragged, posX and posY
     * fields.
     */
    private class DragTouchListener implements View.OnTouchListener {
        private final WindowManager windowManager;
        private int downX;
        private int downY;

        public DragTouchListener(WindowManager windowManager) {
            this.windowManager = windowManager;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen-relative, so they stay valid while the window
                    // itself moves.
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Calculate position of the view within the parent view
                    posX = ((int) event.getRawX()) - v.getWidth() / 2;
                    // Centers the view under the finger: with the 150-px button and the finger at
                    // raw x 525, posX becomes 525 - 75 = 450.
                    posY = ((int) event.getRawY()) - v.getHeight() / 2;
                    // Until the finger first leaves 20 px of the down point the gesture is a tap;
                    // once dragged, it stays a drag until the finger lifts.
                    if (!dragged && Math.abs(downX - event.getRawX()) < 20 && Math.abs(downY - event.getRawY()) < 20) {
                        dragged = false;
                        break;
                    }
                    dragged = true;
                    moveView(this.windowManager, v, posX, posY);
                    break;
                case MotionEvent.ACTION_UP:
                    // A lift that never became a drag counts as a tap and requests the stop.
                    if (!dragged) {
                        stopRequested = true;
                    }
                    dragged = false;
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the gesture's later MOVE and UP events coming to this
            // listener.
            return true;
        }
    }

    /**
     * Creates the mirroring display with optional width and height; with no arguments it uses
     * 1334×750, matching the fixed size the legacy and fallback recorders set. It reads
     * mediaProjection, screenDensity and the prepared recorder's surface, so all three must be
     * ready.
     */
    private VirtualDisplay createVirtualDisplay(int... arg) {
        // Android 14 refuses a virtual display to a projection that has no callback.
        mediaProjection.registerCallback(new MediaProjection.Callback() {}, null);
        return mediaProjection.createVirtualDisplay(
                "GameAssistant",
                arg.length > 0 ? arg[0] : 1334,
                arg.length > 1 ? arg[1] : 750,
                screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    /**
     * Nulling after stop makes repeated calls, from releaseRecorder and then stop(), do nothing.
     */
    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
    /**
     * Returns {width, height, frameRate} fitted to the default AVC decoder's video capabilities.
     * If the screen size rounded down to the alignment is supported, it is used as is; otherwise
     * the screen is scaled by one ratio to fit the maximum width and height and then aligned. The
     * rate is capped at the most the codec allows for the chosen size. Throws IOException if no
     * decoder can be created.
     */
    private int[] computeSupportedSize(int width, int height, int refreshRate) throws IOException {
        String CODEC_MIME_TYPE = "video/avc";
        MediaCodec codec = MediaCodec.createDecoderByType(CODEC_MIME_TYPE);
        MediaCodecInfo.CodecCapabilities cap = codec.getCodecInfo()
                .getCapabilitiesForType(CODEC_MIME_TYPE);
        MediaCodecInfo.VideoCapabilities capabilities = cap
                .getVideoCapabilities();
        // Only the capability data is read after this, so the codec instance is released straight
        // away.
        codec.release();


        final int maxHeight = capabilities.getSupportedHeights().getUpper();
        final int maxWidth = capabilities.getSupportedWidths().getUpper();

        int alignedWidth = width;
        if (alignedWidth % capabilities.getWidthAlignment() != 0)
            alignedWidth -= alignedWidth % capabilities.getWidthAlignment();

        int alignedHeight = height;
        if (alignedHeight % capabilities.getHeightAlignment() != 0)
            alignedHeight -= alignedHeight % capabilities.getHeightAlignment();


        // If the original size from the system is still supported, use that
        if (maxWidth >= alignedWidth && maxHeight >= alignedHeight
                && capabilities.isSizeSupported(alignedWidth, alignedHeight)) {

            int maxSupportedFrameRate = capabilities.getSupportedFrameRatesFor(
                    alignedWidth, alignedHeight).getUpper().intValue();
            refreshRate = Math.min(maxSupportedFrameRate, refreshRate);

             Log.d("VideoRecordPresenter", "Screen size supported at rate " + refreshRate);
            return new int[]{alignedWidth, alignedHeight, refreshRate};
        }
        // If not, find a solution that fits within the constraints but still
        // keeps the screen aspect ratio

        final double initialWidth = width, initialHeight = height;
        final double widthRatio = maxWidth / initialWidth;
        final double heightRatio = maxHeight / initialHeight;
        // One ratio for both sides keeps the aspect ratio. E.g. a 1080×2400 screen with maxima
        // 1920 and 1088 gives ratios 1.78 and 0.453, so it scales by 0.453 to about 489×1088
        // before alignment.
        final double resizeRatio = Math.min(widthRatio, heightRatio);
        width = (int) (initialWidth * resizeRatio);
        height = (int) (initialHeight * resizeRatio);

        // Now make sure that width and height are factors of the required
        // alignment
        if (width % capabilities.getWidthAlignment() != 0)
            width -= width % capabilities.getWidthAlignment();

        if (height % capabilities.getHeightAlignment() != 0)
            height -= height % capabilities.getHeightAlignment();

        // getSupportedFrameRatesFor throws IllegalArgumentException for a size the codec does not
        // support; start's catch handles it.
        int maxSupportedFrameRate = capabilities.getSupportedFrameRatesFor(
                width, height).getUpper().intValue();

        refreshRate = Math.min(maxSupportedFrameRate, refreshRate);

         Log.d("VideoRecordPresenter", "Resized by " + resizeRatio + ": " + width
                            + ", " + height + ", " + refreshRate);
        return new int[]{width, height, refreshRate};
    }
    /**
     * Recorder that writes directly into the Movies folder of external storage
     * @param windowManager WM
     */
    @SuppressLint("SimpleDateFormat")
    private void startRecorderLegacy(WindowManager windowManager) {
        try {
            SurfaceView surfaceView = new SurfaceView(service);
            surfaceView.getHolder().setFixedSize(1334, 750);
            surfaceView.getHolder().setKeepScreenOn(true);
            // Records straight to a timestamped .mp4 under external storage's Movies folder,
            // creating the folder if missing; size, rate and bitrate are fixed at 1334×750, 30 fps
            // and 3*1024*1024 = 3,145,728 bps.
            String path = Environment.getExternalStorageDirectory() + "/Movies";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            outputPath = path + "/" + AppNames.getAppName(service, ForegroundAppMonitorV4Service.getCurrentPackage()) + "_" + sdf.format(new Date()) + ".mp4";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            mediaRecorder = new MediaRecorder();
            mediaRecorder.reset();

            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(1334, 750);  // same as virtual display size
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);

            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioChannels(2);
            mediaRecorder.setAudioEncodingBitRate(512 * 1024);
            mediaRecorder.setAudioSamplingRate(30);


            Log.d("VideoRecordPresenter", "initRecorder: " + outputPath);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.prepare();
            virtualDisplay = createVirtualDisplay();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(service.getResources().getString(2131689676) + "  " + e.getMessage());
            windowManager.removeView(overlayView);
            disposable.dispose();
            finish();
        }
    }
    @SuppressLint("SimpleDateFormat")
    private void startRecorderFallback(WindowManager windowManager) {
        try {
            SurfaceView surfaceView = new SurfaceView(service);
            surfaceView.getHolder().setFixedSize(1334, 750);
            surfaceView.getHolder().setKeepScreenOn(true);
            String path = Environment.getExternalStorageDirectory() + "/Movies";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            outputPath = path + "/" + AppNames.getAppName(service, ForegroundAppMonitorV4Service.getCurrentPackage()) + "_" + sdf.format(new Date()) + ".mp4";

            File file = new File(path);
            if (!file.exists()) {
                throw new FileNotFoundException("文件路径不存在");
            }
            mediaRecorder = new MediaRecorder();
            mediaRecorder.reset();



            // REMOTE_SUBMIX takes the device's own audio mix rather than the microphone.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.REMOTE_SUBMIX);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            mediaRecorder.setVideoSize(1334, 750);  // same as virtual display size
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setVideoEncodingBitRate(3 * 1024 * 1024);

            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mediaRecorder.setAudioChannels(2);
            mediaRecorder.setAudioEncodingBitRate(512 * 1024);
            mediaRecorder.setAudioSamplingRate(30);


            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.prepare();

            virtualDisplay = createVirtualDisplay();

        } catch (Exception e) {
            System.out.println(e.getMessage()) ;
            e.printStackTrace();
            ToastUtil.show(service.getResources().getString(2131689676));
            windowManager.removeView(overlayView);
            disposable.dispose();
            finish();
        }
    }




    /**
     * Starts a recording with the caller's projection. The ticker is subscribed before recorder
     * setup because every failure path disposes it. Density and projection are stored before setup
     * because createVirtualDisplay reads both.
     */
    public void start(WindowManager windowManager, MediaProjection mediaProjection) {

        recording = true;

        // The ticker reuses this Intent to broadcast "off", overwriting its status extra.
        Intent intent = new Intent();
        intent.putExtra("status", "on");
        intent.setAction("com.retrostation.gameassistant.RECORD_STATUS");
        service.sendBroadcast(intent);

        VideoRecordButton video = createOverlayButton(windowManager, service);
        video.setPercentage(0);

        // 📺 每 55 毫秒执行一次，控制录屏流程与进度显示
        this.disposable = Observable.interval(55L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                    if (progress >= 100 || stopRequested) { // 满进度或停止请求时
                        // 移除悬浮窗，设置录屏状态为false（true是正在录屏），
                        // 广播停止状态，释放录制器并保存录像
                        if (disposable != null) {
                            windowManager.removeView(overlayView);
                            overlayView = null;
                            // Clearing the flag first means a later stop() from the service skips
                            // releaseRecorder and only calls stopProjection.
                            recording = false;
                            intent.setAction("com.retrostation.gameassistant.RECORD_STATUS");
                            intent.putExtra("status", "off");
                            service.sendBroadcast(intent);
                            stopRequested = false;
                            progress = 1;
                            // The recorder must be stopped and released before scanMediaFile,
                            // since MediaRecorder only finishes writing the file on stop.
                            releaseRecorder();
                            if (scanMediaFile()) {
                                ToastUtil.show(service.getResources().getString(2131689675, outputPath));
                            } else {
                                ToastUtil.show(service.getResources().getString(2131689676));
                            }
                            disposable.dispose();
                            finish();
                        }
                    }
                    // At 0.5 per 55 ms tick, progress reaches 100 after 200 ticks, so a recording
                    // lasts at most about 11 seconds.
                    progress += 0.5F;  // 每次进度增加0.5%
                    video.setPercentage(progress);
            }
        });

        // Save the screen density before creating the virtual display
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        this.mediaProjection = mediaProjection;
        // Start the screen recording.


        try {
            // Android 13+ records to a temp file that is later copied into the media store; older
            // releases write straight to outputPath, with ScreenUtils choosing between the
            // fallback and legacy recorders.
            if (ApiLevels.isAndroid13OrLater()){
                prepareRecorderQ9();
            } else if (ScreenUtils.shouldUseFallbackRecorder()) {
                startRecorderFallback(windowManager);
            }else {
                startRecorderLegacy(windowManager);
            }
            // A failed legacy or fallback setup has already torn down the overlay and ticker;
            // any other failure does it here.
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (!disposable.isDisposed()) {
                ToastUtil.show(service.getResources().getString(2131689676) + "  " + e.getMessage());
                windowManager.removeView(overlayView);
                disposable.dispose();
                finish();
            }
        }
    }

    /**
     * The ticker and every setup-failure path end here, handing shutdown to the service.
     */
    public void finish() {
         this.service.stopRecording();
    }

    @SuppressLint({"RtlHardcoded", "InflateParams"})
    public VideoRecordButton createOverlayButton(WindowManager windowManager, Context service) {
        LayoutInflater inflater = LayoutInflater.from(service);
        overlayView = inflater.inflate(2131493020, null);
        VideoRecordButton textView = overlayView.findViewById(R.id.bt_btn);
        overlayView.setOnTouchListener(new DragTouchListener(windowManager));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The start position 80,350 is also written to posX and posY.
        layoutParams.type = WindowManager.LayoutParams.TYPE_INPUT_CONSUMER;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath, while touches on the
        // button still reach the listener.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x = 80;
        posX = 80;
        layoutParams.y = 350;
        posY = 350;
        layoutParams.width = 150;
        layoutParams.height = 150;
        windowManager.addView(overlayView, layoutParams);

        return textView;
    }



    /**
     * releaseRecorder already stops the projection; calling it again here is harmless because
     * stopProjection checks for null. A recording that ends with the service, such as one whose
     * setup failed, is reported off here.
     */
    public void stop() {
        // Acts only while the static flag says recording, that is, when the ticker has not already
        // released everything.
        if (isRecording()) {
            releaseRecorder();
            recording = false;
            // A fresh Intent carries the same action and "off" status the ticker would have sent.
            service.sendBroadcast(new Intent("com.retrostation.gameassistant.RECORD_STATUS").putExtra("status", "off"));
        }
        stopProjection();
    }
}
