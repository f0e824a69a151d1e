package app;

import util.AppContext;

/**
 * The application context, under the name AuthInitializer uses for AppContext.
 */
public class AppHolder extends AppContext {
}
