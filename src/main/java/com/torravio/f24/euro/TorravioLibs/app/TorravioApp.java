/*
 * Stores itself as the process-wide instance and registers with AppBootstrap. It then caches the
 * application context, the package info for a fixed package name and the resources in static
 * fields. It creates a Handler that passes each message to the overridable onMessage, reads the
 * display size and density into static fields, and obtains Firebase Analytics. Static code such as
 * sendMessage and getAppContext only sees these values once onCreate has run.
 */
package com.torravio.f24.euro.TorravioLibs.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.torravio.f24.euro.ui.app.F24;
import com.google.firebase.analytics.FirebaseAnalytics;

public class TorravioApp extends Application  implements AppBootstrap.Callback {
    public static Resources resources;
    public static PackageInfo packageInfo;
    private static TorravioApp instance;
    private static FirebaseAnalytics analytics;
    public static Context appContext;
    public static Handler mainHandler;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int screenDensity = 0;
    public static int KIND_NONE = 0;
    public static int KIND_FIRST = 1;
    public static int KIND_SECOND = 2;
    private static double ratio = 0.10;



    @Override
    public void onCreate() {
        super.onCreate();

        // The instance is already set when AppBootstrap.attach runs, so peekInstance does not
        // return null from that point on.
        instance = this;
        AppBootstrap.attach(this);
        PackageManager packageManager;

        try {

            appContext = getApplicationContext();
            packageManager = getApplicationContext().getPackageManager();
            // The assignments run in order, so if getPackageInfo throws (for example when the
            // package name is not found), appContext is already set while packageInfo and
            // resources stay unset.
            packageInfo = packageManager.getPackageInfo("com.torravio.f24.euro", PackageManager.GET_META_DATA);
            resources = getApplicationContext().getResources();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A Handler built without a Looper binds to the calling thread's looper, and
        // Application.onCreate runs on the main thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Any Throwable is printed and swallowed so one failing message cannot end the
                    // main thread.
                    instance.onMessage(msg);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
            }
        };

        loadScreenMetrics();

        // logEvent uses this field, so it must only be called after onCreate has finished.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    public synchronized static TorravioApp peekInstance() {
        return instance;
    }
    /**
     * When onCreate has not stored an instance yet, this creates a new F24 object; peekInstance
     * returns null in that case instead.
     */
    public synchronized static TorravioApp getInstance() {
        if (instance == null) {
            instance = new F24();
        }
        return instance;
    }


    /**
     * Returns the context cached in onCreate, which is null before then.
     */
    public static Context getAppContext() {
        peekInstance();
        return appContext;
    }
    /**
     * Hook for subclasses; the base class ignores every message sent to mainHandler.
     */
    protected void onMessage(Message message) { }

    /**
     * A null or empty itemName gives an empty Bundle, so logEvent("open", null) logs the event
     * with no parameters.
     */
    public synchronized void logEvent(String eventName, String itemName) {


        Bundle params = new Bundle();

        if(itemName != null && !itemName.isEmpty()) {
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        }
        analytics.logEvent(eventName, params);


    }

    /**
     * A null handler means nothing is sent; a delay of 0 posts at once, and any other value is
     * passed on as milliseconds.
     */
    public static void sendMessage(Handler handler,int msg, Object data, int arg1, int arg2, long delay)
    {
        Message msgData = new Message();
        msgData.what = msg;
            msgData.obj = data;
            msgData.arg1 = arg1;
            msgData.arg2 = arg2;

        if (handler != null)
        {
            if (delay == 0)
                handler.sendMessage(msgData);
            else
                handler.sendMessageDelayed(msgData, delay);
        }
    }

    public  void setScreenWidth(int value){
        screenWidth = value;
    }
    public  void setScreenHeight(int value){
        screenHeight = value;
    }
    public  void setScreenDensity(int value){
        screenDensity = value;
    }

    public int  getScreenWidth(){
        return screenWidth;
    }
    public  int getScreenHeight(){
        return screenHeight ;
    }
    public int getScreenDensity(){
        return  screenDensity;
    }
    public void loadScreenMetrics(){
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

            setScreenWidth(metrics.widthPixels);
            setScreenHeight(metrics.heightPixels);
            setScreenDensity(metrics.densityDpi);
    }

    /**
     * Both AppBootstrap callbacks are empty here.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onReset() {

    }

}
