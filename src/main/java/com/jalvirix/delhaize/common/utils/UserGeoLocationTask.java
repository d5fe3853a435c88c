/*
 * Downloads the text at a URL on a background thread and hands it to a listener on the main
 * thread. Callers set the URL and the listener before calling execute. doInBackground reads the
 * whole stream and keeps any failure in a field, so that onPostExecute can report that failure
 * instead of a result.
 */
package com.jalvirix.delhaize.common.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class UserGeoLocationTask extends AsyncTask<Void, Void, String> {
    /**
     * Receives the outcome of a run: one of its two methods is called, and only when a listener
     * has been set.
     */
    public interface OnFileDownloaded {
        void onFileDownloaded(String jsonData);
        void onErrorDownload(Exception exception);
    }

    private OnFileDownloaded listener;

    private String fileURL;
    /**
     * Holds a failure from the background thread until onPostExecute reads it; while it is null,
     * the run counts as a success.
     */
    private Exception exception;

    public UserGeoLocationTask() {
        super();
    }

    @Override
    protected String doInBackground(Void... params) {
        // This check sits outside the try, so a missing URL throws instead of reaching
        // onErrorDownload.
        if (fileURL == null) {
            throw new IllegalStateException("File URL not specified");
        }

        BufferedReader reader = null;
        String result = null;

        try {
            URL url = new URL(fileURL);
            reader = new BufferedReader(new InputStreamReader(url.openStream()));

            String line;
            StringBuilder buffer = new StringBuilder();
            // readLine strips line terminators, so the lines are joined with no separator: "a\nb"
            // becomes "ab".
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            reader.close();
            result = buffer.toString();

        } catch (Exception e) {
            // Any failure leaves the result null and is reported through onErrorDownload.
            exception = e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            if (exception != null) {
                listener.onErrorDownload(exception);
            } else {
                listener.onFileDownloaded(result);
            }
        }
    }

    /**
     * Specify the file URL to download data
     * @param fileURL url pointing to the file
     */
    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    /**
     * Set output listener, to get notified about updates
     * @param listener as OnFileDownloaded class
     */
    public void setListener(OnFileDownloaded listener) {
        this.listener = listener;
    }
}
