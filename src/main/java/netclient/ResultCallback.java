/*
 * Base for request listeners: subclasses must implement onResult, and onStart, onFinish, onCancel,
 * onError and onParseError default to no-ops.
 */
package netclient;

public abstract class ResultCallback<Data> {

    public abstract void onResult(NetResult<Data> result);

    public void onFinish() {
    }

    public void onCancel() {
    }

    public void onError(String message) {
    }

    public void onParseError(String message) {
    }

    public void onStart() {

    }
}
