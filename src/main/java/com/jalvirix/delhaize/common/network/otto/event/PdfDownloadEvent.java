/*
 * Event reporting a download outcome. It holds the file and a success flag, both set at
 * construction and read through getters.
 */
package com.jalvirix.delhaize.common.network.otto.event;

import java.io.File;

public class PdfDownloadEvent {

    File file;
    boolean successful;

    public PdfDownloadEvent(File file, boolean successful) {
        this.file = file;
        this.successful = successful;
    }

    public File getFile() {
        return file;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
