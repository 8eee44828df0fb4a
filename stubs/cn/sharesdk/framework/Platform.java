// Stand-in for the ShareSDK sign-in service: one platform (account kind, e.g. SinaWeibo.NAME).
// Signing in takes the account named by the system properties sharesdk.account.id,
// sharesdk.account.name, sharesdk.account.icon (and optional sharesdk.account.gender); with no id
// set the sign-in fails. A signed-in account is kept (PlatformDb) until removeAccount.
// Answers reach the listener on the main thread, after the call returns.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_AUTHORIZING = 1;

    private final SharedPreferences store;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.store = context.getSharedPreferences("sharesdk_platforms", Context.MODE_PRIVATE);
        this.name = name;
    }

    /** Whether to skip the platform's own client app; the stand-in has none, so there is nothing to skip. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return getDb().getUserId() != null;
    }

    public void removeAccount() {
        store.edit().remove(name + ".id").remove(name + ".name").remove(name + ".icon")
                .remove(name + ".gender").remove(name + ".token").commit();
    }

    public void authorize() {
        signIn(ACTION_AUTHORIZING);
    }

    /** Answers with the signed-in account's user info (the account argument is not looked at). */
    public void showUser(String account) {
        signIn(ACTION_USER_INFOR);
    }

    public PlatformDb getDb() {
        return new PlatformDb(store, name);
    }

    private void signIn(final int action) {
        final PlatformActionListener target = listener;
        final String id = System.getProperty("sharesdk.account.id");
        Runnable answer;
        if (id == null || id.length() == 0) {
            answer = new Runnable() {
                public void run() {
                    if (target != null) {
                        target.onError(Platform.this, action,
                                new IllegalStateException("no account set (sharesdk.account.id)"));
                    }
                }
            };
        } else {
            SharedPreferences.Editor editor = store.edit()
                    .putString(name + ".id", id)
                    .putString(name + ".name", System.getProperty("sharesdk.account.name", id))
                    .putString(name + ".icon", System.getProperty("sharesdk.account.icon"))
                    .putString(name + ".gender", System.getProperty("sharesdk.account.gender"));
            if (!store.contains(name + ".token")) {
                editor.putString(name + ".token", UUID.randomUUID().toString());
            }
            editor.commit();
            final PlatformDb db = getDb();
            final HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("id", db.getUserId());
            result.put("nickname", db.getUserName());
            result.put("icon", db.getUserIcon());
            answer = new Runnable() {
                public void run() {
                    if (target != null) {
                        target.onComplete(Platform.this, action, result);
                    }
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
