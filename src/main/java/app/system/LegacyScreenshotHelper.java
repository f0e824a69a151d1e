/*
 * Requests a screenshot by binding to the system UI screenshot service through a
 * ScreenshotConnection. A non-null connection, guarded by lock, marks a request in flight, so only
 * one runs at a time. A timeout posted on the caller's handler unbinds after timeoutMillis if the
 * request has not ended. ScreenshotConnection and ReplyHandler clear the same fields under the
 * same lock when the service replies or disconnects.
 */
package app.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

public class LegacyScreenshotHelper {
	/**
	 * Guards connection. ScreenshotConnection and ReplyHandler lock on this same object.
	 */
	final Object lock = new Object();
	final Context context;
	/**
	 * Milliseconds, so 10 seconds, before a pending request is dropped.
	 */
	private final int timeoutMillis = 10000;
	ServiceConnection connection = null;

	public LegacyScreenshotHelper(final Context context) {
		this.context = context;
	}

	final void releaseConnection() {
	}

	/**
	 * While a request is pending, a new call does nothing. The handler's looper runs both the
	 * timeout and the service reply.
	 */
	public void takeScreenshot(final int screenshotType, final boolean includeStatusBar, final boolean includeNavBar, final Handler handler) {
		synchronized (this.lock) {
			if (this.connection != null) {
			} else {
				final ComponentName serviceComponent = new ComponentName("com.android.systemui", "com.android.systemui.screenshot.TakeScreenshotService");
				final Intent serviceIntent = new Intent();
				final Runnable timeoutRunnable = new Runnable() {
					@Override
					public void run() {
						// Unbinds only if a connection is still recorded, so it has no effect
						// after the reply or disconnect path has already cleared it.
						synchronized (LegacyScreenshotHelper.this.lock) {
							if (LegacyScreenshotHelper.this.connection != null) {
								LegacyScreenshotHelper.this.context.unbindService(LegacyScreenshotHelper.this.connection);
								LegacyScreenshotHelper.this.connection = null;
								LegacyScreenshotHelper.this.releaseConnection();
							}

						}
					}
				};
				serviceIntent.setComponent(serviceComponent);
				final ScreenshotConnection resolved = new ScreenshotConnection(this, screenshotType, handler, timeoutRunnable, includeStatusBar, includeNavBar);
				// The connection and timeout are recorded only if binding started.
				if (this.context.bindService(serviceIntent, resolved, Context.BIND_AUTO_CREATE)) {
					this.connection = resolved;
					handler.postDelayed(timeoutRunnable, this.timeoutMillis);
				}

			}
		}
	}
}
