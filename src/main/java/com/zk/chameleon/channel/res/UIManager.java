/*
 * Resource ids by name, for code that cannot use generated R constants. Each lookup goes through
 * getIdentifier in the app's own package, so resources must end up merged into the app.
 */
package com.zk.chameleon.channel.res;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is no such resource.
 */
public class UIManager {

    /**
     * Protected, so there are no direct instances but subclasses are still allowed.
     */
    protected UIManager() {
    }

    private static int id(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name, and passing 0 on to APIs such as
        // setContentView fails there, not here.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getString(Context context, String name) {
        return id(context, name, "string");
    }

    public static int getStyle(Context context, String name) {
        return id(context, name, "style");
    }

    public static int getDrawable(Context context, String name) {
        return id(context, name, "drawable");
    }
}
