/*
 * Stores one DownloadRecord per URL so a download can be found again. Each record is written as
 * Gson JSON under a key built from its URL. find reads and parses it back, and save and remove
 * overwrite or clear that key.
 */
package app.record;

import android.content.Context;

import app.model.DownloadRecord;
import app.prefs.PrefsHelper;

import com.google.gson.Gson;

/**
 * Download records, one JSON string per URL in PrefsHelper.
 */
public class RecordStore {
    /**
     * One shared instance; Gson is thread-safe.
     */
    public static final Gson GSON = new Gson();

    public static DownloadRecord find(String url, Context context) {
        String json = PrefsHelper.getString(context, key(url), null);
        // Null when no record was saved for the URL.
        return json == null ? null : GSON.fromJson(json, DownloadRecord.class);
    }

    public static void save(DownloadRecord record, Context context) {
        // A second save for the same URL overwrites the first.
        PrefsHelper.putString(context, key(record.url), GSON.toJson(record));
    }

    public static void remove(String url, Context context) {
        // A null value removes the key.
        PrefsHelper.putString(context, key(url), null);
    }

    public static String key(String url) {
        return "download_record_" + url;
    }
}
