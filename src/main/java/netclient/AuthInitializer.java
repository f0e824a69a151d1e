/*
 * Obtains an auth token and authorizes the app, keeping the token and the outcome in static
 * fields. It first asks for the server time. If that succeeds, the server timestamp is used; if it
 * fails, the local clock is formatted in GMT+08. Both paths then request a token, store it, and
 * call authorize with the timestamp and token. authStatus becomes -1 only on a 401 from authorize
 * and 1 on any other code. ResponseCallback calls init whenever a request comes back 401.
 */
package netclient;

import api.AuthApi;
import util.AppContext;
import util.ServerTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AuthInitializer {

    private static String token;              // 请求token

    private static int authStatus;  //授权状态 0 为未授权,1为授权,-1为授权失败


    /**
     * Each call starts a new, independent chain; if several run at once, whichever callback
     * completes last sets token and authStatus.
     */
    public static void init() {

        ServerTime.fetch(new ServerTime.Callback() {
            @Override
            public void onSuccess(String serverTime) {
                super.onSuccess(serverTime);

                AuthApi.requestToken(new DataCallback<String>() {
                    @Override
                    public void handleData(String s) {
                        token = s;
                        try {
                            AuthApi.authorize(AppContext.get(), serverTime, token, new ResultCallback<String>() {
                                @Override
                                public void onResult(NetResult<String> result) {
                                    // Only 401 marks failure; every other code, 200 or not, sets
                                    // authStatus to 1.
                                    if (result.getCode() == 401) {
                                        authStatus = -1;
                                    } else {
                                        authStatus = 1;
                                    }
                                }
                            });
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    // When the token request fails, token and authStatus keep their previous
                    // values.
                    @Override
                    public void handleError(String errMsg) {

                    }
                });

            }

            @Override
            public void onFailure() {
                super.onFailure();
                // Fallback timestamp from the local clock in "yyyy-MM-dd HH:mm:ss", forced to
                // GMT+08: for example 12:00:00 UTC formats as 20:00:00. A new formatter is made
                // per call, so none is shared across threads.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                String str = formatter.format(curDate);

                AuthApi.requestToken(new DataCallback<String>() {
                    @Override
                    public void handleData(String s) {
                        token = s;
                        try {
                            AuthApi.authorize(AppContext.get(), str, token, new ResultCallback<String>() {
                                @Override
                                public void onResult(NetResult<String> result) {
                                    if (result.getCode() == 401) {
                                        authStatus = -1;
                                    } else {
                                        authStatus = 1;
                                    }
                                }
                            });
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleError(String errMsg) {

                    }
                });
            }
        })

        ;
    }

}
