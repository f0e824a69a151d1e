/*
 * Provides static null checks for method parameters that throw a NullPointerException whose stack
 * trace starts at the caller rather than inside these helpers. requireNotNull puts the given
 * parameter name straight into the message. checkParameterNotNull goes through throwNullParameter,
 * which reads the current thread's stack to name the calling class and method. Both paths pass the
 * exception through trimOwnStackTrace, which drops every frame up to and including the last one
 * from this class.
 */
package app.support;

import java.util.Arrays;

public class ParameterChecks
    {
        private ParameterChecks()
        {
        }
        public static void requireNotNull(Object param, String parameter)
        {
            if (param == null) throw trimOwnStackTrace(new NullPointerException(parameter + " must not be null"));
        }

        public static void checkParameterNotNull(Object param, String parameter)
        {
            if (param == null) {
                throwNullParameter(parameter);
            }
        }

        private static String buildNullParameterMessage(String parameter)
        {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();

            // skip to the first frame after our own frames
            int i = 0;
            String className = ParameterChecks.class.getName();
            // Thread.getStackTrace begins with its own frame, so first advance to this class's
            // frames, then past all of them to reach the caller; with frames Thread, build, throw,
            // check, Caller.m the index ends at 4.
            for (; !trace[i].getClassName().equals(className); i++) ;
            for (; trace[i].getClassName().equals(className); i++) ;

            StackTraceElement s = trace[i];
            return "Parameter specified as non-null is null: method " + s.getClassName() + "." + s.getMethodName() + ", parameter " + parameter;
        }
        /**
         * Removes this class's own stack trace elements to make exception start from the caller method
         */
        private static <T extends Throwable> T trimOwnStackTrace(T exception)
        {
            return trimStackTraceAfter(exception, ParameterChecks.class.getName());
        }
        static <T extends Throwable> T trimStackTraceAfter(T exception, String classNameWhoseNextFrameItShouldTrimOff)
        {
            StackTraceElement[] trace = exception.getStackTrace();

            int frameToDelete = -1;

            int len = trace.length;
            for (int i = 0; i < len; i++)
            {
                if (classNameWhoseNextFrameItShouldTrimOff.equals(trace[i].getClassName()))
                    frameToDelete = i;
            }

            // If no frame matched, -1 becomes 0 and the whole trace is kept; with the last match
            // at index 1 of 3 frames, only index 2 remains.
            frameToDelete++;

            StackTraceElement[] newTrace = Arrays.copyOfRange(trace, frameToDelete, len);
            exception.setStackTrace(newTrace);
            return exception;
        }

        private static void throwNullParameter(String parameter)
        {
            throw trimOwnStackTrace(new NullPointerException(buildNullParameterMessage(parameter)));
        }
}
