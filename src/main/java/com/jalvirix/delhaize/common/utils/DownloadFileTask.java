/*
 * Downloads the text body of a URL on a background thread and hands it to a listener on the UI
 * thread. The caller sets the URL and listener before execute. onPostExecute then reports either
 * the stored exception or the result.
 */
package com.jalvirix.delhaize.common.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<Void, Void, String> {

    public interface OnFileDownloaded {
        void onFileDownloaded(String jsonContents);
        void onErrorDownload(Exception exception);
    }

    private Exception exception;
    private String fileURL;

    private OnFileDownloaded listener;

    @Override
    protected String doInBackground(Void... urls) {
        String result = null;
        // Thrown outside the try block, so a missing URL surfaces as a failure of the background
        // task, not through onErrorDownload.
        if (fileURL == null) {
            throw new IllegalStateException("File URL not specified");
        }
        BufferedReader in = null;
        try {
            URL downloadUrl = new URL(fileURL);
            in = new BufferedReader(new InputStreamReader(downloadUrl.openStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, so a body of "a\nb" comes back as "ab".
                output.append(line);
            }
            in.close();
            result = output.toString();
        } catch (Exception e) {
            exception = e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) { /* ignored */ }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        if (listener != null) {
            // A caught exception takes precedence over the result, which stays null in that case.
            if (exception != null) {
                listener.onErrorDownload(exception);
            } else {
                listener.onFileDownloaded(result);
            }
        }
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public void setListener(OnFileDownloaded listener) {
        this.listener = listener;
    }
}
