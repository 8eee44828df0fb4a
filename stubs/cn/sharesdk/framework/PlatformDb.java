// Stand-in for the ShareSDK sign-in service: the stored data of the account signed in on one
// platform (null values while no account is signed in).
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {

    private final SharedPreferences store;
    private final String prefix;

    PlatformDb(SharedPreferences store, String platformName) {
        this.store = store;
        this.prefix = platformName + ".";
    }

    public String getUserId() {
        return store.getString(prefix + "id", null);
    }

    public String getUserName() {
        return store.getString(prefix + "name", null);
    }

    public String getToken() {
        return store.getString(prefix + "token", null);
    }

    public String getUserGender() {
        return store.getString(prefix + "gender", null);
    }

    public String getUserIcon() {
        return store.getString(prefix + "icon", null);
    }
}
