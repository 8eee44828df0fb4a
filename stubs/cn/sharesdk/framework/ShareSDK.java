// Stand-in for the ShareSDK sign-in service: hands out the platform (sign-in account kind) the
// app names. There is no remote service; see Platform for where the signed-in account comes from.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** The stand-in needs no set-up: each platform keeps its state in the given context's preferences. */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
