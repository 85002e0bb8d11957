/*
 * Static utilities shared across the app, most of them reaching Android services through the
 * application context obtained from TorravioApp. Settings are stored as ints, strings and booleans
 * in one private preferences file named "PREFERENCES". The sound and vibration helpers read their
 * switches from slots 0 and 1 of AppConstants.SettingKeys before handing off to Feedback. The
 * image path runs from loadProcessedImage through a Fresco postprocessor into blurBitmap; when
 * blurring fails, getDominantColor and getAverageColor supply the fallback, and blurBitmap signals
 * that failure by returning its input object. The remaining methods cover views, screen units,
 * thread debugging, URL launching and duration formatting.
 */
package com.torravio.f24.euro.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torravio.f24.euro.TorravioLibs.app.AppBootstrap;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.ui.BrowserActivity;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppHelper {

    /**
     * Returns language code
     */
    public static String getLanguageCode() {
        // Returns only the language part of the default locale, e.g. "en", with no region suffix.
        return Locale.getDefault().getLanguage();
    }

    /**
     * checks network state
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) TorravioApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo(); // returns null if there isn't connections
        // isConnectedOrConnecting also counts a network that is still being set up, so a true
        // result does not mean traffic can flow yet.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * saves integer value in shared preferences
     */
    public static final void putPrefInt(String key, int value) {
        // Every preference helper opens the same file "PREFERENCES" with mode 0 (private), so keys
        // written by the put methods are read back by the get methods.
        SharedPreferences pref = TorravioApp.peekInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        SharedPreferences.Editor preferencesEditor = pref.edit();
        preferencesEditor.putInt(key, value);
        // commit() writes to disk synchronously on the calling thread, and its success result is
        // ignored.
        preferencesEditor.commit();
    }

    /**
     * save string value in shared preferences
     */
    final public static void putPrefString(String key, String value) {
        SharedPreferences pref = TorravioApp.peekInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        SharedPreferences.Editor preferencesEditor = pref.edit();
        preferencesEditor.putString(key, value);
        preferencesEditor.commit();
    }

    /**
     * Saves boolean value in preferences
     */
    final public static void putPrefBoolean(String key, boolean value) {
        SharedPreferences pref = TorravioApp.peekInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        SharedPreferences.Editor preferencesEditor = pref.edit();
        preferencesEditor.putBoolean(key, value);
        preferencesEditor.commit();
    }

    /**
     * Returns boolean value from preferences
     */
    final public static boolean getPrefBoolean(String key, boolean defaultValue) {
        SharedPreferences pref = TorravioApp.peekInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        return pref.getBoolean(key, defaultValue);
    }

    /**
     * Returns string value from preferences
     */
    final public static String getPrefString(String key) {
        SharedPreferences pref = TorravioApp.peekInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        // A missing key yields an empty string rather than null, so callers can test the result
        // with isEmpty.
        return pref.getString(key, "");
    }

    /**
     * Gets the integer value from preferences
     */
    final public static int getPrefInt(String key, int defaultValue) {
        SharedPreferences pref = TorravioApp.peekInstance().getApplicationContext().getSharedPreferences("PREFERENCES", 0);
        return pref.getInt(key, defaultValue);
    }

    /**
     * Returns string value from resId
     *
     * @return String
     */
    public static String getResourceString(int res) {
        return TorravioApp.peekInstance().getApplicationContext().getResources().getString(res);
    }

    /**
     * Return id of named resource
     * @param type string,id
     */
    public static int getResourceId(String key, String type) {
        // getIdentifier returns 0 when the app package has no resource of that name and type.
        return TorravioApp.peekInstance().getApplicationContext().getResources().getIdentifier(key,type, TorravioApp.peekInstance().getPackageName());
    }

    /**
     * sets view color and stroke, stroke width 1px by default
     */
    public static void setViewBackground(View view, int colorId, int strokeColor, boolean isColorId) {
        // Delegates with a stroke width of 1 pixel.
        setViewBackgroundStroke(view, colorId, strokeColor, isColorId, 1);
    }

    /**
     * Sets view fill color and stroke of the given width
     */
    public static void setViewBackgroundStroke(View view, int colorId, int strokeColor, boolean isColorId, int strokeWidth) {
        TorravioApp torravioApp = TorravioApp.peekInstance();
        Resources resources = torravioApp.resources;

        // What color to fill with
        int fillColor = 0;
        // A colorId of 0 means no fill and becomes transparent; otherwise isColorId decides
        // whether colorId is a color resource to resolve or is already an ARGB value.
        if (colorId == 0) {
            fillColor = resources.getColor(android.R.color.transparent);
        } else {
            fillColor = isColorId ? resources.getColor(colorId) : colorId;
        }

        // What stroke color to fill with
        int strokeFillColor = 0;
        if (strokeColor == 0) {
            strokeFillColor = resources.getColor(android.R.color.transparent);
        } else {
            // Unlike the fill, a non-zero strokeColor is always resolved as a color resource id.
            strokeFillColor = resources.getColor(strokeColor);
        }

        Drawable drawable = view.getBackground();


        // The view's existing background drawable is changed in place. Only a GradientDrawable
        // receives the stroke, and any other drawable type, or a null background, is left
        // unchanged.
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(fillColor);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(fillColor);
            ((GradientDrawable) drawable).setStroke(strokeWidth, strokeFillColor);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(fillColor);
        }
    }


    /**
     * Passing false keeps the screen on through the window flag of the AppMenu activity, and true
     * clears that flag; nothing happens when there is no AppMenu instance or no window.
     */
    public static void setKeepScreenOn(boolean turnOff) {
        Activity activity = AppMenu.getInstance();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (!turnOff) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }


    /**
     * print thread and debug message
     */
    public static void logDebug(String s) {
        // Output goes to standard out only while AppConstants.staging is set, prefixed with the
        // current thread id, e.g. "Thread [12]: msg".
        if (AppConstants.staging) {
            System.out.println("Thread [" + getThreadId() + "]: " + s);
        }
    }

    /**
     * gets Thread id
     */
    public static Long getThreadId() {
        Thread t = Thread.currentThread();
        return t.getId();
    }

    /**
     * gets thread info
     */
    public static String getThreadInfo() {
        Thread t = Thread.currentThread();
        long id = t.getId();
        String name = t.getName();
        long priority = t.getPriority();
        String gname = t.getThreadGroup().getName();
        // Produces text such as "main:(id)1:(priority)5:(group)main".
        return (name + ":(id)" + id + ":(priority)" + priority + ":(group)" + gname);
    }

    public static boolean isEmpty(String string) {
        return (string == null || string.length() == 0);
    }

    /**
     * returns average color
     */
    public static int getAverageColor(Bitmap b) {

        // Filtered scaling down to a single pixel blends the whole image, so that pixel
        // approximates the mean color; the temporary bitmap is recycled after reading.
        Bitmap bitmap = Bitmap.createScaledBitmap(b, 1, 1, true);
        int color = bitmap.getPixel(0, 0);
        bitmap.recycle();
        return color;
    }

    public static int getDominantColor(Bitmap bitmap) {

        // generate() quantizes the bitmap synchronously on the calling thread.
        Palette palette = Palette.from(bitmap).generate();
        // Find the dominant color by ranking the swatches by population
        List<Palette.Swatch> swatches = new ArrayList<>(palette.getSwatches());
        // Swapping the operands sorts by getPopulation() from largest to smallest. If the list is empty, the
        // 1x1 average is used instead.
        Collections.sort(swatches, new Comparator<Palette.Swatch>() {
            @Override
            public int compare(Palette.Swatch swatch, Palette.Swatch swatch2) {
                return swatch2.getPopulation() - swatch.getPopulation();
            }
        });
        // Dominant color now at the start of the list
        return swatches.size() > 0 ? swatches.get(0).getRgb() : getAverageColor(bitmap);
    }

    /**
     * blurs the bitmap, returns the passed bitmap if blurring fails
     */
    @SuppressLint("NewApi")
    public static Bitmap blurBitmap(Context context, Bitmap bm) {


        int width = bm.getWidth();
        int height = bm.getHeight();
        // The edge scan runs along the middle row, starting at the left edge.
        int y = height / 2;
        int x = 0;

        // Skip the uniformly colored edge
        int edge = bm.getPixel(x, y);
        // x counts the leading pixels that match the leftmost one, capped at 10. The first pixel
        // always matches itself, so x is at least 1. For example, a 3-pixel uniform border on a
        // 100x80 bitmap gives x = 3.
        while (x < 10) {
            if (bm.getPixel(x, y) == edge) {
                ++x;
            } else {
                break;
            }
        }

        // The same x is trimmed from every side, so that example yields a 94x74 bitmap starting at
        // (3,3).
        Bitmap cropped = Bitmap.createBitmap(bm, x, x, width - (2 * x), height - (2 * x));

        // The blur writes into a mutable ARGB_8888 copy, which matches the U8_4 element the script
        // is created with.
        Bitmap outBitmap = cropped.copy(Bitmap.Config.ARGB_8888, true);

        try {
            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation allocationIn = Allocation.createFromBitmap(rs, cropped);
            Allocation allocationOut = Allocation.createFromBitmap(rs, outBitmap);
            // The radius is in pixels; ScriptIntrinsicBlur accepts values up to 25.
            script.setRadius(9.5f);
            script.setInput(allocationIn);
            script.forEach(allocationOut);
            allocationOut.copyTo(outBitmap);
            rs.destroy();
            return outBitmap;
        } catch (NoSuchMethodError e) {
        } catch (NoClassDefFoundError e) {
        } catch (Exception e) {
        }


        // Returning the same object is the failure signal: loadProcessedImage detects it by
        // comparing references, so on failure this method has to return bm itself and not a copy
        // of it.
        return bm;

    }

    /**
     * Loads an image with a processor
     */
    public static void loadProcessedImage(SimpleDraweeView draweeView, String url, final Context context) {
        Uri uri = Uri.parse(url);

        com.facebook.imagepipeline.request.BasePostprocessor processor = new com.facebook.imagepipeline.request.BasePostprocessor() {
            @Override
            public String getName() {
                return "processLogo";
            }

            @Override
            public com.facebook.common.references.CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {

                Bitmap sourceBlur;
                sourceBlur = AppHelper.blurBitmap(context, source);

                // Blur failed, fill with the dominant color instead
                if (sourceBlur == source) {
                    // The fallback bitmap is half the source size, e.g. a 200x120 source gives a
                    // 100x60 plain fill of the dominant color.
                    int w = source.getWidth() / 2;
                    int h = source.getHeight() / 2;
                    int dominantColor = AppHelper.getDominantColor(source);
                    sourceBlur = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(sourceBlur);
                    canvas.drawColor(dominantColor);
                }
                // The result is copied into a bitmap owned by Fresco's factory. The clone is
                // handed to the pipeline, which takes ownership of it, and the original reference
                // is closed in finally, so exactly one reference stays open.
                com.facebook.common.references.CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(sourceBlur);
                try {
                    return com.facebook.common.references.CloseableReference.cloneOrNull(bitmapRef);
                } finally {
                    com.facebook.common.references.CloseableReference.closeSafely(bitmapRef);
                }
            }

        };

        com.facebook.imagepipeline.request.ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(processor)
                .build();


        // Passing the old controller lets Fresco reuse it when the view is rebound, rather than
        // building a fresh one.
        PipelineDraweeController ctrl = (PipelineDraweeController) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(draweeView.getController())
                .build();

        draweeView.setController(ctrl);
    }

    /**
     * Opens url in browsers
     */
    public static void openUrl(String url) {

        if ( url != null ) {

            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an Activity; a null url does nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TorravioApp.getAppContext().startActivity(intent);
        }

    }

    /**
     * Opens in WebView
     */
    public static void openInBrowser(String url) {
        if ( url != null ) {
            Intent intent = new Intent(TorravioApp.getAppContext(), BrowserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // BrowserActivity receives the address in the "url" extra; it is launched as a new
            // task for the same reason as in openUrl.
            intent.putExtra("url",url);
            TorravioApp.getAppContext().startActivity(intent);
        }
    }

    /**
     * Converts dp to px
     */
    public static int dpToPx(float dp) {
        float dpi = TorravioApp.peekInstance().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        // 160 dpi is Android's baseline density, so 480 dpi gives 3.0 and 10dp becomes 30px. The
        // cast truncates, so 3dp at 240 dpi (4.5) becomes 4.
        float density = dpi / 160.0F;
        return (int) (density * dp);
    }

    /**
     * Set view height
     */
    public static void setViewHeight(View view, float height) {
        if (view != null) {
            // The view's parent must be a RelativeLayout, because the params are cast to
            // RelativeLayout.LayoutParams; the height is taken as pixels and truncated.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (params != null) {
                params.height = (int) height;
                view.setLayoutParams(params);
            }

        }
    }

    /**
     * Calculates scale factor for portrait in device preference (device
     * resolution specific)
     */
    public static float getScaleFactor() {
        // Divides the screen width by 6.4, e.g. a width of 1080 gives 168.75.
        return ((TorravioApp.peekInstance().getScreenWidth()) / 6.4F);
    }

    /**
     * Plays sound of provided index
     */
    public static void playSoundById(int index) {
        int soundResId = F24.getApp().getSoundResourceId(index);

        // Only positive resource ids are played, and playback starts on the calling thread.
        if (soundResId > 0) {
            Feedback.playSound(TorravioApp.peekInstance().getApplicationContext(), soundResId);

        }
    }

    /**
     * Plays notification sound of provided index if sound is enabled
     */
    public static void playSoundInBackground(final int index) {

        if (AppBootstrap.getInstance().isInForeground()) {
            // Slot 0 of the settings arrays holds the sound switch. The sound plays only if that
            // setting is on and the app is in the foreground.
            boolean playAudio = getPrefBoolean(AppConstants.SettingKeys.settingKeys[0], AppConstants.SettingKeys.settingDefaults[0]);

            if (playAudio) {
                final int soundResId = F24.getApp().getSoundForNotification(index);

                if (soundResId > 0) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Feedback.playSound(TorravioApp.peekInstance().getApplicationContext(), soundResId);
                        }
                    };

                    // Each call starts its own thread, so creating the MediaPlayer does not block
                    // the caller.
                    new Thread(runnable).start();
                }
            }
        }
    }

    /**
     * Vibrates on click if the setting allows it
     */
    public static void vibrateIfEnabled() {
        // Slot 1 of the settings arrays holds the haptic switch; the vibration lasts 1000 ms.
        boolean hapticEnable = getPrefBoolean(AppConstants.SettingKeys.settingKeys[1], AppConstants.SettingKeys.settingDefaults[1]);

        if (hapticEnable) {
            Feedback.vibrate(TorravioApp.peekInstance().getApplicationContext(), 1000);
        }
    }


    /**
     * formats duration in String
     */
    public static String formatDuration(long durationInSeconds) {

        long secondsPerDay = 86400;
        long secondsPerHour = 3600;
        long secondsPerMin = 60;

        // Whole days are removed first and then hours, so each later unit holds only the
        // remainder. For example, 90061 gives "1d 1h 1m 1s".
        long days = durationInSeconds / secondsPerDay;
        if (days>0) {
            durationInSeconds -= days*secondsPerDay;
        }

        long hours = durationInSeconds / secondsPerHour;
        if (hours>0) {
            durationInSeconds -= hours*secondsPerHour;
        }

        long minutes = durationInSeconds / secondsPerMin;
        long seconds = durationInSeconds % secondsPerMin;

        String result = "";

        if (days>0) result += days+"d ";
        // A zero hour is still shown when days are present, and a zero minute only when hours are
        // non-zero. So 86400 gives "1d 0h 0s" and 3605 gives "1h 0m 5s". Seconds always appear,
        // e.g. 59 gives "59s".
        if (hours>0 || (hours<=0 && days>0)) result += hours+"h ";
        if (minutes>0 || (minutes<=0 && hours>0)) result += minutes+"m ";
        result += seconds+"s";
        return result;
    }

    /**
     * Checks the layout direction of app
     */
    public static boolean isRtlLayout() {

        Configuration config = TorravioApp.peekInstance().getApplicationContext().getResources().getConfiguration();

        // getLayoutDirection exists only from API 17, so older devices always report
        // left-to-right.
        if (Build.VERSION.SDK_INT > 16) {
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
