/*
 * Static hop to the main thread used by ResponseCallback; poster is assigned by NetClient.init,
 * and post throws NullPointerException if called before that.
 */
package netclient;

public class MainThreadPoster {

    static Poster poster;

    public static void post(Runnable runnable){
        poster.post(runnable);
    }

    public interface Poster{
        void post(Runnable runnable);
    }
}
