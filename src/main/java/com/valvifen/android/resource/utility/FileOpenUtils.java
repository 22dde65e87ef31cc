package com.valvifen.android.resource.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 按扩展名以系统应用打开文件 (如安装APK)
 */
public class FileOpenUtils {

    public static void openFile(Context context, File file) {
        String name = file.getName();
        // Only the text after the last dot counts, so report.final.PDF gives pdf, and a name with
        // no dot gives an empty extension.
        String ext = name.lastIndexOf('.') == -1 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type;
        if ("apk".equals(ext)) {
            type = "application/vnd.android.package-archive";
        } else {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type == null) {
                type = "*/*";
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Needs a FileProvider declared with the authority <package>.fileprovider that covers
            // this file's directory, because Android 7.0 and later reject file URIs passed in
            // intents.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // Gives the receiving app read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        // Throws if no installed app handles the type.
        context.startActivity(intent);
    }
}
