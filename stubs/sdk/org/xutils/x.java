// Stand-in for xUtils3's entry point (org.xutils.x): holds the application given to x.Ext.init.
package org.xutils;

import android.app.Application;

public final class x {

    private static Application app;

    public static Application app() {
        return app;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
