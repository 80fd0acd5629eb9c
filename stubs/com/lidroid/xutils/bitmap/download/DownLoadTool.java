/*
 * Stands in for the app's customised xUtils addition com.lidroid.xutils.bitmap.download.DownLoadTool:
 * saves an image from the network into the device's Pictures folder, where the gallery finds it
 * (ImageDownloadCallBack asks the media scanner and tells the user).
 */
package com.lidroid.xutils.bitmap.download;

import android.os.Environment;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.callback.ImageDownloadCallBack;

import java.io.File;

public class DownLoadTool {

    private static DownLoadTool instance;

    private DownLoadTool() {
    }

    public static synchronized DownLoadTool getInstance() {
        if (instance == null) {
            instance = new DownLoadTool();
        }
        return instance;
    }

    /**
     * Downloads url to Pictures/&lt;name&gt; (a name without an image extension gets ".jpg"). A
     * name may start with "/"; only its last segment is used.
     */
    public void downLoadImg(String url, String name) {
        String simpleName = name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(simpleName)) {
            simpleName = String.valueOf(System.currentTimeMillis());
        }
        String lower = simpleName.toLowerCase();
        if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg") && !lower.endsWith(".png") && !lower.endsWith(".gif")) {
            simpleName = simpleName + ".jpg";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String path = new File(dir, simpleName).getAbsolutePath();
        new HttpUtils().download(url, path, false, false, new ImageDownloadCallBack(path, simpleName));
    }
}
