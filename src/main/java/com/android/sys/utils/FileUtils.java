/*
 * Static helpers for files on local storage: reading a text file, writing JSON text through a
 * temporary file, deleting single files and folder trees, and measuring and formatting sizes. The
 * web cache helpers reuse the recursive calculateSize and deleteDirectory on three fixed folders.
 * I/O failures are printed and swallowed rather than thrown. Callers see them only as a null,
 * false or partial result, or as a file that was not changed.
 */
package com.android.sys.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件操作工具类
 * 
 */
public class FileUtils {

    /**
     * Returns null only when the file is missing, and a read error keeps whatever was read before
     * it. Lines are joined without their line breaks, so "a\nb" comes back as "ab".
     */
    public static String readFile(String strFilePath) {
        File file = new File(strFilePath);
        if (!file.exists()) {
            return null;
        }

        String s = null;
        StringBuffer result = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            while ((s = br.readLine()) != null) {
                result.append(s);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * The path is plain concatenation, so folder needs its trailing separator: "/data/x/" plus
     * "cfg" gives "/data/x/cfg.json". Any existing file is replaced entirely, and only once the new
     * content has been written in full.
     */
    public static void writeFile(String folder, String content, String docName) {
        File target = new File(folder + docName + ".json");
        File temp = new File(folder + docName + ".json.tmp");
        temp.delete();

        try {
            temp.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean written = false;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(temp));
            bw.write(content.toString());
            written = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    // A failed close can mean buffered text never reached the disk, so the write
                    // counts as failed.
                    written = false;
                    e.printStackTrace();
                }
            }
        }
        if (written) {
            // The target changes only through this rename, so a failed write leaves the old file
            // as it was.
            temp.renameTo(target);
        } else {
            temp.delete();
        }
    }

    /** Deletes one file; false if it did not exist or could not be deleted. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // isFile makes a folder give false without deleting anything.
        return file.isFile() && file.delete();
    }

    /** Total size in bytes of a file or of everything under a folder. */
    public static long calculateSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        // A folder's size is the sum of its children, walked recursively; listFiles gives null for
        // an unreadable folder, which then counts as 0.
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += calculateSize(child);
            }
        }
        return size;
    }

    /** Deletes everything under path; the folder itself too when deleteSelf. */
    public static void deleteDirectory(String path, boolean deleteSelf) {
        if (path == null) {
            return;
        }
        deleteDirectory(new File(path), deleteSelf);
    }

    public static void deleteDirectory(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subfolders are always removed together with their content, whatever
                    // deleteSelf says; the flag applies only to the top folder.
                    deleteDirectory(child, true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            // This runs after the children are gone, because File.delete does not remove a folder
            // that still has content.
            dir.delete();
        }
    }

    /** Size text: "0B", "512B", "1.5KB", "2.3MB", "1.1GB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Each step divides by 1024, so 1536 bytes gives 1.5 and prints "1.5KB".
        double kb = size / 1024.0;
        if (kb < 1024) {
            // Rounding happens only in the format, so 1048575 bytes (1023.999 KB) prints
            // "1024.0KB" instead of moving to MB. Locale.US keeps a dot as the decimal mark.
            return String.format(java.util.Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(java.util.Locale.US, "%.1fMB", mb);
        }
        return String.format(java.util.Locale.US, "%.1fGB", mb / 1024.0);
    }

    /** Bytes held by the web views' caches and databases. */
    public static long getWebViewCacheSize(android.content.Context context) {
        // Web view data sits in three places: app_webview and cache/webviewCache beside the files
        // folder, and a subfolder of the cache folder. A place that does not exist counts as 0.
        File dataDir = context.getFilesDir().getParentFile();
        return calculateSize(new File(dataDir, "app_webview")) + calculateSize(new File(dataDir, "cache/webviewCache"))
                + calculateSize(new File(context.getCacheDir(), "org.chromium.android_webview"));
    }

    /** Empties the web views' caches and databases. */
    public static void clearWebCache(android.content.Context context) {
        File dataDir = context.getFilesDir().getParentFile();
        // false keeps the three folders and only empties them; the two named databases are then
        // deleted through the Context.
        deleteDirectory(new File(dataDir, "app_webview"), false);
        deleteDirectory(new File(dataDir, "cache/webviewCache"), false);
        deleteDirectory(new File(context.getCacheDir(), "org.chromium.android_webview"), false);
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

}
