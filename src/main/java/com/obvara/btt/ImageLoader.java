/*
 * Loads images into ImageViews without blocking the main thread. DisplayImage records the wanted
 * URL per view and serves from the in-memory map when it can; otherwise a pooled thread calls
 * getBitmap, which reads the cache file or downloads into it, stores the result in memory and
 * posts it to the main thread, where it is shown only if the view still wants that URL.
 */
package com.obvara.btt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carrega imatges en segon pla: primer de la memòria, després del fitxer de la cache de l'app i si
 * no hi és la baixa. Cada ImageView mostra només l'última adreça que se li ha demanat.
 */
public class ImageLoader {
    /**
     * Static, so every ImageLoader instance shares the same five worker threads.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Synchronized because worker threads write it while the main thread reads it.
     */
    private final Map<String, Bitmap> memoria = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Weak keys let views that are no longer referenced drop out; the value is the last URL asked
     * for each view.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = context.getCacheDir();
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded before the lookup so any earlier request still running for this view fails the
        // check on the main thread.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoria.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap imatge = getBitmap(url);
                // On failure nothing is cached or set; the view keeps whatever it showed before.
                if (imatge == null)
                    return;
                memoria.put(url, imatge);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled list row may have been given another URL meanwhile; then this
                        // image is dropped.
                        if (url.equals(imageViews.get(imageView)))
                            imageView.setImageBitmap(imatge);
                    }
                });
            }
        });
    }

    /** Baixa (o llegeix de la cache) la imatge de url; null si no es pot. */
    Bitmap getBitmap(String url) {
        // The cache file is named after the URL's hashCode in decimal, so a file found here is
        // decoded without any network access.
        File fitxer = new File(cacheDir, String.valueOf(url.hashCode()));
        if (fitxer.exists())
            return BitmapFactory.decodeFile(fitxer.getPath());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(fitxer);
            Utils.CopyStream(is, os);
            os.close();
            is.close();
            conn.disconnect();
            // Decoding from the written file rather than the stream leaves the file as the cache
            // for the next call.
            return BitmapFactory.decodeFile(fitxer.getPath());
        } catch (Exception e) {
            Log.e("ImageLoader", e.toString());
            return null;
        }
    }
}
