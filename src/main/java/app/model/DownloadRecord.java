/*
 * Plain data object that RecordStore writes to and reads from JSON, keyed by url.
 */
package app.model;

/**
 * A download in progress: where the file of a URL is being written.
 */
public class DownloadRecord {
    public String url;
    public String fileName;
    public String filePath;

    public DownloadRecord(String url, String fileName, String filePath) {
        this.url = url;
        this.fileName = fileName;
        this.filePath = filePath;
    }
}
