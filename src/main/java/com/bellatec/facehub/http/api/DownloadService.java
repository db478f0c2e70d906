/*
 * Fetches a URL with the shared FacehubApi client straight into a file below DIR. It reports back
 * through the handler: the written file on success, or an Exception on failure.
 */
package com.bellatec.facehub.http.api;

import com.bellatec.facehub.interfaces.ResultHandlerInterface;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Downloads a URL into a file under DIR; the path is relative to DIR.
 */
public class DownloadService {
    public static File DIR;

    public static void download(String url, final String path, final ResultHandlerInterface handler) {
        final File target = new File(DIR, path);
        // Creates any missing folders on the way to the target, so the response handler has a
        // place to write the file.
        target.getParentFile().mkdirs();
        FacehubApi.getApi().getClient().get(url, new FileAsyncHttpResponseHandler(target) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                handler.onResponse(file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Removes whatever was written, so a failed download leaves no partial file at the
                // path. A Throwable that is not an Exception is wrapped, so onError always
                // receives an Exception.
                target.delete();
                handler.onError(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
            }
        });
    }
}
