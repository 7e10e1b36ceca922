package com.zalsavio.BookLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a zip to a path plus ".zip", resumes a partial file when the server copy is unchanged,
 * then extracts it into the target path.
 */
public class Downloader {
    private long fileLength = 0;
    private File downloadedFile;
    private volatile int status = PAUSE;
    private int timeout = 60000;
    private boolean startNewDownload = true;

    private String lastModified;

    /**
     * Indexed by the status constants below, so their order must match these labels.
     */
    private String statuses [] = new String [] {"Downloading", "Complete", "Pause", "Error", "Extract"};
    public static final int DOWNLOADING = 0;
    public static final int COMPLETE = 1;
    public static final int PAUSE = 2;
    public static final int ERROR = 3;
    public static final int EXTRACT = 4;
    public static final int BUFFER_SIZE = 8192;

    /**
     * Both arguments are ignored; the fields keep their defaults until setResume is called.
     */
    public Downloader(String lastModified, int status) {

    }

    /**
     * Supplies the Last-Modified value from an earlier partial download so prepareDownload can
     * decide whether resuming is allowed.
     */
    public Downloader setResume(String lastModified, int status) {
        this.lastModified = lastModified;
        this.status = status;
        return this;
    }


    public void downloadFile(String urlStr, String toPath, DownloadListener downloadListener) throws IOException {

        String toFile = toPath + ".zip";
        prepareDownload(urlStr, toFile, downloadListener);

        HttpURLConnection con = createConnection(urlStr, downloadListener, true);

        setStatus(DOWNLOADING);

        // The Range header must be set before getInputStream opens the connection, or the server
        // sends the whole file again.
        if(!startNewDownload){
            con.setRequestProperty("Range", "bytes=" + downloadedFile.length() + "-");
        }
        // A server that ignores the Range header answers with the whole file, which starts anew.
        startNewDownload = startNewDownload || con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL;
        InputStream in = new BufferedInputStream(con.getInputStream(), BUFFER_SIZE);
        FileOutputStream fos;
        long progressLength = 0;
        if(!startNewDownload){
            progressLength += downloadedFile.length();
            fos = new FileOutputStream(toFile, true);
        } else{
            fos = new FileOutputStream(toFile);
            // Remembered only for fresh downloads so a later resume can compare it with the
            // server's current value.
            lastModified = con.getHeaderField("Last-Modified");
        }
        try{
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            // Status is checked before each read so setting PAUSE from another thread ends the
            // loop after the current chunk.
            while(getStatus() == DOWNLOADING && (count = in.read(buffer)) != -1) {
                progressLength += count;
                fos.write(buffer, 0, count);
                // Reaching the advertised length switches to EXTRACT, which also stops the loop;
                // download progress is scaled to 90, e.g. 4 MB of 8 MB gives 45. Without a length
                // (-1) no progress is sent and the end of the stream ends the download.
                if(progressLength == fileLength) {
                    progressLength = 0;
                    downloadListener.progressUpdate(90);
                    setStatus(EXTRACT);
                } else if (fileLength > 0) {
                    downloadListener.progressUpdate((int)(90 * progressLength / fileLength));
                }
            }
            if (fileLength < 0 && getStatus() == DOWNLOADING) {
                setStatus(EXTRACT);
            }
        } finally {
            fos.close();
            in.close();
            con.disconnect();
            // Any exit other than a full download, including a pause, leaves the status as ERROR.
            if (getStatus() == EXTRACT) {
                String destDir = toPath + "-tmp";
                unzip(toFile, destDir, downloadListener);
                File dir = new File(destDir);
                File newDir = new File(toPath);
                // Extraction goes to a "-tmp" directory first and replaces the target afterwards, so
                // the target path only changes once extraction has run without error.
                boolean result = getStatus() == EXTRACT && delete(newDir) && dir.renameTo(newDir);
                File zipFile = new File(toFile);
                // Completion also depends on deleting the zip; if the delete fails the status becomes
                // ERROR although the files were extracted.
                result = result && zipFile.delete();
                if(result){
                    setStatus(COMPLETE);
                    downloadListener.progressUpdate(100);
                } else{
                    setStatus(ERROR);
                    downloadListener.progressUpdate(-1);
                }
            } else {
                setStatus(ERROR);
            }
        }
    }

    /**
     * Errors are not rethrown; any exception sets the status to ERROR and returns.
     */
    public void unzip(String zipFile, String location, DownloadListener downloadListener) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            if (!location.endsWith("/")) {
                location += "/";
            }
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }

            long totalCompressedSize = new File(zipFile).length();
            long currentCompressedSize = 0;
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
            try {
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null) {
                    String path = location + ze.getName();
                    File unzipFile = new File(path);

                    // skip entries that would end up outside the target directory
                    if (!unzipFile.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator)) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        // check for and create parent directories if they don't exist
                        File parentDir = unzipFile.getParentFile();
                        if (null != parentDir) {
                            if (!parentDir.isDirectory()) {
                                parentDir.mkdirs();
                            }
                        }

                        // unzip the file
                        FileOutputStream out = new FileOutputStream(unzipFile, false);
                        BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);

                        try {
                            for (int size = 0; (size = zin.read(buffer, 0, BUFFER_SIZE)) != -1; ) {
                                fout.write(buffer, 0, size);
                            }
                        } finally {
                            fout.close();
                        }
                    }
                    // Progress uses compressed entry sizes against the zip file size, e.g. half
                    // the data read gives 99 * 0.5 * 0.1 + 90 = 94.
                    currentCompressedSize += ze.getCompressedSize();
                    // extraction fills the range above 90 %
                    downloadListener.progressUpdate((int)(99L * currentCompressedSize / totalCompressedSize * 0.1) + 90);
                }
                downloadListener.progressUpdate(99);
            } finally {
                zin.close();
            }
        } catch (Exception e) {
            setStatus(ERROR);
        }
    }

    private void prepareDownload(String urlStr, String toFile, DownloadListener downloadListener) throws IOException {
        HttpURLConnection con = createConnection(urlStr, downloadListener, true);
        downloadedFile = new File(toFile);

        String remoteLastModified = con.getHeaderField("Last-Modified");
        fileLength = con.getContentLength();

        // A fresh download is needed when no partial file exists, when it is already at least the
        // remote length, or when the server's Last-Modified is missing or differs from the stored one.
        startNewDownload = !downloadedFile.exists() || downloadedFile.length() >= fileLength
                || remoteLastModified == null || !remoteLastModified.equalsIgnoreCase(lastModified);

        con.disconnect();
    }

    /** Deletes a file or a directory with all it holds; true when nothing is left at the path. */
    private boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    private HttpURLConnection createConnection(String urlStr, DownloadListener downloadListener, boolean doInput) throws IOException{
        URL url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setDoInput(doInput);

        con.setReadTimeout(timeout);
        con.setConnectTimeout(timeout);

        return con;
    }

    public String getStatusStr() {
        // The status must be one of the constants 0 to 4, or the array lookup throws.
        return statuses[getStatus()];
    }

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getLastModified() {
        return lastModified;
    }
}
