/*
 * Receives the screenshot service's reply on the caller's looper and ends the request. Under the
 * helper lock it unbinds, clears the recorded connection and cancels the timeout. Any message ends
 * the request; its contents are not read.
 */
package app.system;

import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ReplyHandler extends Handler {
	final ScreenshotConnection outer;
	final ServiceConnection boundConnection;

	ReplyHandler(final ScreenshotConnection outer, final Looper looper, final ServiceConnection connection) {
		super(looper);
		this.outer = outer;
		this.boundConnection = connection;
	}

	@Override
	public void handleMessage(final Message msg) {
		synchronized (this.outer.helper.lock) {
			// The identity check means a late reply for an older request, after a timeout or a
			// newer bind, changes nothing.
			if (this.outer.helper.connection == this.boundConnection) {
				this.outer.helper.context.unbindService(this.outer.helper.connection);
				this.outer.helper.connection = null;
				this.outer.handler.removeCallbacks(this.outer.timeoutRunnable);
			}
		}
	}
}
