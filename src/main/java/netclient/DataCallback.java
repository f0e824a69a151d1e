/*
 * ResultCallback adapter that funnels outcomes into two abstract hooks. handleData receives the
 * payload of results whose body code is 200. handleError receives network errors, parse errors and
 * non-200 codes, with the text for non-200 codes built by ErrorMessages. An optional
 * ProgressListener, when set, is told of start and success.
 */
package netclient;

import progress.ProgressListener;
import util.ErrorMessages;

public abstract class DataCallback<Data> extends ResultCallback<Data> {

    private ProgressListener listener;

    @Override
    public void onError(String message) {
        handleError(message);
    }

    @Override
    public void onParseError(String message) {
        handleError(message);
    }

    @Override
    public void onStart() {
        if (listener != null)
            listener.onStart();
    }

    @Override
    public void onResult(NetResult<Data> result) {
        // This is the code inside the JSON envelope; the HTTP status has already been handled by
        // ResponseCallback.
        if (result.getCode() == 200) {
            if (listener != null)
                listener.onSuccess();
            handleData(result.getData());
        } else {
            handleError(ErrorMessages.of(result));

        }
    }

    @Override
    public void onFinish() {
    }

    public abstract void handleData(Data data);

    public abstract void handleError(String errMsg);
}
