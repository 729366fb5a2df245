package com.hk1949.gdp.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用系统中能打开该类型的应用查看文件。
 */
public class OpenFileUtil {

    /**
     * @return 查看 filePath 的 Intent，类型按扩展名决定，认不出时为 {@code *}/{@code *}
     */
    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, so report.tar.gz gives gz, and a name with no
        // dot gives an empty extension.
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        return intent;
    }
}
