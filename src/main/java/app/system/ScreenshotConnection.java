/*
 * ServiceConnection for a single screenshot request. On connect it sends a message whose what
 * field is the screenshot type and whose arg1 and arg2 carry the status-bar and nav-bar flags.
 * replyTo points at a ReplyHandler on the caller's looper. On disconnect it unbinds and clears the
 * pending request. All changes to the helper's state happen under the helper's lock.
 */
package app.system;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

class ScreenshotConnection implements ServiceConnection {
	final LegacyScreenshotHelper helper;
	final int screenshotType;
	final Handler handler;
	final Runnable timeoutRunnable;
	final boolean includeStatusBar;
	final boolean includeNavBar;

	ScreenshotConnection(final LegacyScreenshotHelper helper, final int screenshotType, final Handler handler, final Runnable timeoutRunnable, final boolean includeStatusBar, final boolean includeNavBar) {
		this.helper = helper;
		this.screenshotType = screenshotType;
		this.handler = handler;
		this.timeoutRunnable = timeoutRunnable;
		this.includeStatusBar = includeStatusBar;
		this.includeNavBar = includeNavBar;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		synchronized (this.helper.lock) {
			// Ignores the callback when this request is no longer the current one, for example
			// after the timeout has already unbound it.
			if (this.helper.connection != this) {
				return;
			}

			final Messenger messenger = new Messenger(service);
			final Message msg = Message.obtain(null, this.screenshotType);
			final ReplyHandler h = new ReplyHandler(this, this.handler.getLooper(), this);
			msg.replyTo = new Messenger(h);
			// The flags travel as 1 or 0. For example, includeStatusBar true and includeNavBar
			// false send arg1=1 and arg2=0.
			msg.arg1 = this.includeStatusBar ? 1 : 0;
			msg.arg2 = this.includeNavBar ? 1 : 0;

			try {
				messenger.send(msg);
			} catch (final RemoteException e) {
				// On a send failure only a log line is written, and the binding stays until the
				// timeout fires.
				Log.e("ScreenshotHelper", "Couldn't take screenshot: " + e);
			}

		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		synchronized (this.helper.lock) {
			// This checks only that some connection is recorded, not that it is this one, and then
			// ends whatever request is current.
			if (this.helper.connection != null) {
				this.helper.context.unbindService(this.helper.connection);
				this.helper.connection = null;
				this.handler.removeCallbacks(this.timeoutRunnable);
				this.helper.releaseConnection();
			}

		}
	}
}
