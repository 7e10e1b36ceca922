/*
 * Receives the downloader's progress values: 0 to 100, or -1 after a failure.
 */
package com.zalsavio.BookLoader;

public interface DownloadListener {
    public void progressUpdate(int value);
}
