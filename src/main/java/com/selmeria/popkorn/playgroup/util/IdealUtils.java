package com.selmeria.popkorn.playgroup.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRouter;

public class IdealUtils {

    /**
     * Moves the live-video route back to the device's own screen.
     */
    public static void disconnectCasting(Activity activity) {
        MediaRouter router = (MediaRouter) activity.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (router != null) {
            router.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, router.getDefaultRoute());
        }
    }
}
