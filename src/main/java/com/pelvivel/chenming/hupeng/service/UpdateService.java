/*
 * Downloads a new app package when started and hands it to the system installer. onStartCommand
 * reads the URL, then a background thread streams the HTTP response into update.apk under the
 * app's external Downloads folder. On success it posts the install intent to the main thread, and
 * in both outcomes the service stops itself afterwards. Failures are only logged, so the starter
 * gets no result.
 */
package com.pelvivel.chenming.hupeng.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.eldetec.android.geek.utils.PrintUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版APP: downloads the file of the "URL" extra on a worker thread, then opens the installer
 * on it and stops.
 */
public class UpdateService extends Service {
    private static final String APK = "application/vnd.android.package-archive";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("URL");
        final File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // Created on the main thread that runs onStartCommand, so the runnable posted from the
        // worker runs there.
        final Handler main = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // try-with-resources closes both streams even when a read fails, before the
                    // catch logs the error.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // targetSdk 22: the installer may read a file:// Uri.
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(Uri.fromFile(apk), APK);
                            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(install);
                        }
                    });
                } catch (Exception e) {
                    PrintUtil.log(String.valueOf(e));
                }
                // Runs after success or failure; the install runnable is already posted, so
                // stopping does not cancel it.
                stopSelf();
            }
        }).start();
        // The service is not restarted with a null intent after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
