/*
 * Turns a local file into an ACTION_VIEW intent that another app can open. The file is exposed
 * through the app's FileProvider, whose authority must be the package name plus ".provider", and
 * read access to the content URI goes with the intent. getMimeType picks a type from the file name
 * for callers that have none.
 */
package app.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 文件打开与安装：文件经应用的 FileProvider 交给系统
 */
public class FileDigest {

    public static Intent getInstallIntent(Context context, File file, String mime) {
        return getOpenIntent(context, file, mime);
    }

    public static Intent getOpenIntent(Context context, File file, String type) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // NEW_TASK lets the intent start from a non-activity context, and the read grant lets the
        // receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * 由文件名得到 MIME 类型，未知类型时为通配类型
     */
    public static String getMimeType(String fileName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        // The map's keys are lower case, so "a.PDF" is looked up as "pdf" and gives
        // "application/pdf".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type != null ? type : "*/*";
    }
}
