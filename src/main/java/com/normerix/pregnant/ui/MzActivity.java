/*
 * Activity that signs users in through a ShareSDK platform and keeps small settings in
 * SharedPreferences. A login first authorizes the platform through DataUtils, then requests the
 * user's profile, sends the id, name and icon to SystemEngine, and on resCode "1" opens
 * MainActivity and records the platform name under "account" in the "app_config" preferences.
 * autoLogin replays the same chain with the stored name and falls back to AuthActivity_ on any
 * failure; removeThirdAccountInfo clears the stored name. The remaining helpers build explicit
 * intents whose string extras come from a HashMap, optionally finishing this activity or returning
 * a result.
 */
package com.normerix.pregnant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.normerix.pregnant.activity.MainActivity;
import com.normerix.pregnant.core.ISessionResultListener;
import com.normerix.pregnant.core.SystemEngine;
import com.normerix.pregnant.utils.DataUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MzActivity extends Activity {

    PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };



    /**
     * Interactive login for the given platform name. Only the full success path navigates: an auth
     * error or cancel, a profile error or cancel, or a resCode other than "1" does nothing, so the
     * user stays on this screen.
     */
    public void loginWithThirdType(final String accountTypeName){
        Platform platform = ShareSDK.getPlatform(this, accountTypeName);
        // The profile request is started only from this onComplete, so it always runs after
        // authorization has finished.
        DataUtils.authWithThirdAccount(platform, new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
                // The listener must be set on the platform before showUser below, because the
                // profile result is delivered to the platform's listener, not to the auth
                // listener.
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform userPlatform, int action, HashMap<String, Object> hashMap) {
                        // Callbacks for other actions are ignored, so only the user-info result
                        // goes on to the server step.
                        if(action==Platform.ACTION_USER_INFOR){
                            PlatformDb platDB = userPlatform.getDb(); //获取数平台数据DB

                            //通过DB获取各种数据
                            String outid = platDB.getUserId();
                            String userName = platDB.getUserName();
                            platDB.getToken();
                            platDB.getUserGender();
                            String icon = platDB.getUserIcon();
                            // accountTypeName is sent with the profile so the server knows which
                            // platform the outid belongs to; the same name is later stored
                            // locally.
                            SystemEngine.getInstance().submitThirdAccountData(MzActivity.this, accountTypeName, outid, userName, icon, new ISessionResultListener() {
                                @Override
                                public void onResultData(HashMap<String, Object> mapData) {
                                    String resCode = (String) mapData.get("resCode");
                                    // A string compare: a missing key or any other code, such as
                                    // "0", leaves the user here; a null resCode cannot throw
                                    // because "1" is the receiver.
                                    if("1".equals(resCode)){
                                        gotoRootView();
                                        // Runs after gotoRootView has called finish(), which still
                                        // allows the preference write on this instance.
                                        saveThirdAccountInfo(accountTypeName);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                    }
                });
                // Starts the profile fetch whose result lands in the listener set just above.
                platform.showUser(accountTypeName);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
    }

    /**
     * Opens MainActivity with no extras and finishes this activity, so back does not return here.
     */
    void gotoRootView(){
        gotoActivityByClose(MainActivity.class, null);
    }

    /**
     * Opens AuthActivity_ and finishes this activity; every failure branch of autoLogin ends here.
     */
    void gotoAuthView(){
        gotoActivityByClose(AuthActivity_.class, null);
    }

    /**
     * Silent login with the platform name saved by saveThirdAccountInfo. Unlike
     * loginWithThirdType, every error, cancel, non-user-info action or rejected resCode leads to
     * gotoAuthView, so the user always leaves this screen.
     */
    public void autoLogin(){
        final String accountTypeName = getThirdAccountTypeName();
        // A null, empty or blank name such as "  " (trim gives length 0) means no stored account,
        // so the platform is never looked up.
        if(accountTypeName!=null&&accountTypeName.trim().length()!=0){
            Platform platform = ShareSDK.getPlatform(this, accountTypeName);
            DataUtils.authWithThirdAccount(platform, new PlatformActionListener() {
                @Override
                public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
                    platform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform userPlatform, int action, HashMap<String, Object> hashMap) {
                            if(action==Platform.ACTION_USER_INFOR){
                                PlatformDb platDB = userPlatform.getDb(); //获取数平台数据DB

                                //通过DB获取各种数据
                                String outid = platDB.getUserId();
                                String userName = platDB.getUserName();
                                platDB.getToken();
                                platDB.getUserGender();
                                String icon = platDB.getUserIcon();
                                SystemEngine.getInstance().submitThirdAccountData(MzActivity.this, accountTypeName, outid, userName, icon, new ISessionResultListener() {
                                    @Override
                                    public void onResultData(HashMap<String, Object> mapData) {
                                        String resCode = (String) mapData.get("resCode");
                                        if("1".equals(resCode)){
                                            gotoRootView();
                                            saveThirdAccountInfo(accountTypeName);
                                        }else{
                                            // Server refused the stored account, for example
                                            // resCode "0", so the user must sign in again.
                                            gotoAuthView();
                                        }
                                    }
                                });
                            }else{
                                // Any action other than ACTION_USER_INFOR counts as a failed
                                // auto-login.
                                gotoAuthView();
                            }
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            gotoAuthView();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            gotoAuthView();
                        }
                    });
                    platform.showUser(accountTypeName);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    gotoAuthView();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    gotoAuthView();
                }
            });
        }else{
            gotoAuthView();
        }
    }

    /**
     * Stores the platform name under "account" in "app_config"; other keys in that file, such as
     * "startTag", are kept because only a put is done.
     */
    public void saveThirdAccountInfo(String thirdAccountTypeName){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("account", thirdAccountTypeName);
        saveAppConfig(hashMap);
    }

    /**
     * Returns null when nothing was saved, which autoLogin treats the same as a blank name.
     */
    public String getThirdAccountTypeName(){
        String accountTypeName = null;
        HashMap<String,String> hashMap = (HashMap<String,String>) getAppConfig();
        if(hashMap!=null&&hashMap.get("account")!=null)
            accountTypeName = hashMap.get("account");
        return accountTypeName;
    }

    /**
     * Signs out of the stored platform and deletes the "account" key so the next autoLogin goes to
     * the auth screen, then opens that screen now.
     */
    public void removeThirdAccountInfo(){
        String accountTypeName = null;
        HashMap<String,String> hashMap = (HashMap<String,String>) getAppConfig();
        if(hashMap!=null&&hashMap.get("account")!=null)
            accountTypeName = hashMap.get("account");

        Platform platform = ShareSDK.getPlatform(this, accountTypeName);
        if(platform.isValid()){
            platform.removeAccount();
        }
        platform.authorize();

        // Uses the same "app_config" file that saveAppConfig writes, so this removes exactly the
        // key saveThirdAccountInfo set.
        SharedPreferences userInfo = getSharedPreferences("app_config", Context.MODE_PRIVATE);
        userInfo.edit().remove("account").commit();
        gotoAuthView();
    }

    /**
     * Marks in "app_config" that the app has been started; isStartedApp reads the same key.
     */
    public void addStartTag(){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("startTag", "1");
        saveAppConfig(hashMap);
    }

    /**
     * True only when "startTag" is exactly "1"; an absent key or any other value gives false.
     */
    public boolean isStartedApp(){
        boolean isStarted = false;
        HashMap<String,String> hashMap = (HashMap<String,String>) getAppConfig();
        if(hashMap!=null&&hashMap.get("startTag")!=null&&"1".equals(hashMap.get("startTag")))
            isStarted = true;
        return isStarted;
    }

    /**
     * Writes every map entry as a string into "app_config"; existing keys not in the map are left
     * alone.
     */
    public void saveAppConfig(HashMap<String,String> hashMap){
        SharedPreferences appConfig = getSharedPreferences("app_config", Context.MODE_PRIVATE);
        Iterator iter = hashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String val = (String)entry.getValue();
            // Each entry gets its own editor and synchronous commit, so earlier entries stay
            // written even if a later one fails.
            appConfig.edit().putString(key, val).commit();
        }
    }

    /**
     * Returns every stored pair from "app_config"; callers cast it to HashMap<String,String> and
     * read "account" or "startTag".
     */
    public Map getAppConfig(){
        SharedPreferences appConfig = getSharedPreferences("app_config", Context.MODE_PRIVATE);
        return appConfig.getAll();
    }

    /**
     * Stores the name under "name" and the password under "pass" in the separate "user_info"
     * preferences file.
     */
    public void saveUserInfo(String userName,String pwd){
        SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userInfo.edit().putString("name", userName).commit();
        userInfo.edit().putString("pass", pwd).commit();
    }

    public void clearUserInfo(){
        SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userInfo.edit().remove("name").commit();
        userInfo.edit().remove("pass").commit();
    }

    /**
     * Missing values come back as empty strings, never null.
     */
    public HashMap<String,String> getUserInfo(){
        HashMap<String,String> mapData = new HashMap<>();
        SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String username = userInfo.getString("name", "");
        String pass = userInfo.getString("pass","");
        mapData.put("name", username);
        // Read from key "pass" but returned under "pwd", so callers must use "pwd".
        mapData.put("pwd",pass);
        return mapData;
    }

    //普通的跳转
    protected void gotoActivity(Context packageContext,Class<?> cls){
        Intent intent = new Intent();
        intent.setClass(packageContext, cls);
        startActivity(intent);
    }
    //普通的跳转(带数据)
    protected void gotoActivity(Class<?> cls,HashMap<String,String> mapData){
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if(mapData!=null){
            Iterator iter = mapData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String)entry.getValue();
                intent.putExtra(key, val);
            }
        }
        startActivity(intent);
    }

    /**
     * Starts cls as a new task through a MAIN/HOME intent made explicit by setClass.
     */
    protected void gotoActivityRootByClose(Class<?> cls){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, cls);
        startActivity(intent);
        // Ends the whole process right after startActivity, so no code after this call runs in it.
        System.exit(0);
    }

    //跳转关闭当前界面
    protected void gotoActivityByClose(Class<?> cls,HashMap<String,String> mapData){
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if(mapData!=null){
            Iterator iter = mapData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String)entry.getValue();
                intent.putExtra(key, val);
            }
        }
        startActivity(intent);
        // finish() follows startActivity so the new screen is shown first and this one leaves the
        // back stack.
        finish();
    }

    //跳转并可获取返回的数据
    protected void gotoActivityOnResult(Class<?> cls,HashMap<String,String> mapData){
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if(mapData!=null){
            Iterator iter = mapData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String)entry.getValue();
                intent.putExtra(key, val);
            }
        }
        // Request code 1 is fixed, so a caller's onActivityResult sees requestCode 1 for every
        // screen started this way.
        startActivityForResult(intent, 1);
    }

    //关闭当前的Activity并设置返回的数据
    public void closeActivitySetResult(int resultCode,HashMap<String,String> mapData){
        Intent intent = new Intent();
        if(mapData!=null){
            Iterator iter = mapData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String val = (String)entry.getValue();
                intent.putExtra(key, val);
            }
        }
        // Extras are all strings, so the receiving onActivityResult must read them with
        // getStringExtra.
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Passes the id and name as the string extras "categoryID" and "categoryName" and keeps this
     * screen open underneath.
     */
    public void gotoCategoryListVC(String categoryID,String categoryName){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("categoryID", categoryID);
        hashMap.put("categoryName", categoryName);
        gotoActivity(BaiBaoCategoryActivity_.class, hashMap);
    }

    public void gotoCategoryQuestionListVC(String categoryID,String categoryName){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("categoryID", categoryID);
        hashMap.put("categoryName", categoryName);
        // Same extras as gotoCategoryListVC, sent to the question list screen instead.
        gotoActivity(BaiBaoQuestionListActivity_.class, hashMap);
    }

    /**
     * Short toast; must be called on the UI thread like any Toast.
     */
    public void toast(String text){
        Toast.makeText(this,text,Toast.LENGTH_SHORT).show();
    }
}
