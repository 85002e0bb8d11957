/*
 * Keeps three maps under the one lock on pending. viewUrls holds the URL each view is still
 * waiting for, shownUrls holds the URL each view displays, and pending holds the futures for each
 * URL. loadImage queues a download on a two-thread pool. The finished bitmap is posted to the main
 * looper, where deliver checks that the view still wants that URL before showing it. cancelLoad
 * drops the futures and the waiting entries for a URL.
 */
package com.torravio.f24.euro.TorravioLibs.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads images from URLs into image views on background threads and reports each finished load to
 * the listener with its URL. A view shows only the last URL asked for it; asking a view again for
 * the URL it shows or is loading loads and reports nothing, so each shown image is reported once.
 */
public class UiHelper {

    /**
     * Called on the main thread, after the bitmap has been set on the view.
     */
    public interface LoadListener {
        void onAdLoaded(String url);
    }

    private static UiHelper instance;

    /**
     * At most two downloads run at once, and further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One URL can have several futures, one for each view that asked for it.
     */
    private final Map<String, List<Future<?>>> pending = new HashMap<String, List<Future<?>>>();
    /**
     * Weak keys let a discarded view leave both maps without explicit removal.
     */
    private final WeakHashMap<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();
    private final WeakHashMap<ImageView, String> shownUrls = new WeakHashMap<ImageView, String>();
    /**
     * Volatile because setListener may run on any thread while deliver reads it on the main
     * thread.
     */
    private volatile LoadListener listener;

    public static synchronized UiHelper getInstance() {
        if (instance == null) {
            instance = new UiHelper();
        }
        return instance;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void loadImage(final String url, final ImageView imageView) {
        synchronized (pending) {
            // url must not be null. For example, a view that shows A and is asked for A returns
            // here. If it is asked for B, B becomes its wanted URL, and an earlier load for this
            // view is dropped later in deliver.
            if (url.equals(shownUrls.get(imageView)) || url.equals(viewUrls.get(imageView))) {
                return;
            }
            // Clearing the shown URL means a later request for the old image loads it again.
            shownUrls.remove(imageView);
            viewUrls.put(imageView, url);
            Future<?> future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = download(url);
                    // The result is posted even when the bitmap is null, so deliver can still
                    // clear the waiting entry for the view.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(url, imageView, bitmap);
                        }
                    });
                }
            });
            // Added while the lock is still held, so deliver, which needs the same lock, cannot
            // look up this URL's list before the future is in it.
            List<Future<?>> list = pending.get(url);
            if (list == null) {
                list = new ArrayList<Future<?>>();
                pending.put(url, list);
            }
            list.add(future);
        }
    }

    /**
     * Cancels every pending load of the URL; views waiting for it keep what they show.
     */
    public void cancelLoad(String url) {
        synchronized (pending) {
            List<Future<?>> list = pending.remove(url);
            if (list != null) {
                for (Future<?> future : list) {
                    // A task that was cancelled after it had already posted still reaches deliver,
                    // but the removal below makes deliver discard it.
                    future.cancel(true);
                }
            }
            // Removes every view waiting for this URL. shownUrls is left as it is, so those views
            // keep their current image.
            viewUrls.values().removeAll(Collections.singleton(url));
        }
    }

    private void deliver(String url, ImageView imageView, Bitmap bitmap) {
        synchronized (pending) {
            // Drops a stale result, either because the view was asked for another URL or because
            // cancelLoad removed this one.
            if (!url.equals(viewUrls.get(imageView))) {
                return;
            }
            viewUrls.remove(imageView);
            List<Future<?>> list = pending.get(url);
            if (list != null) {
                // Walks backwards so that removing an item does not shift the indexes still to be
                // visited. Futures that are not done, such as those for other views, stay in the
                // list.
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).isDone()) {
                        list.remove(i);
                    }
                }
                if (list.isEmpty()) {
                    pending.remove(url);
                }
            }
        }
        // After a failed load the view is neither waiting nor showing, so asking for the same URL
        // again retries.
        if (bitmap == null) {
            return;
        }
        synchronized (pending) {
            shownUrls.put(imageView, url);
        }
        // Runs on the main thread, outside the lock.
        imageView.setImageBitmap(bitmap);
        LoadListener current = listener;
        if (current != null) {
            current.onAdLoaded(url);
        }
    }

    private Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 30000 ms to connect and another 30000 ms for each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any status other than 200, such as 404, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and deliver treats that
                // like a failed download.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a timeout, also becomes null.
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
