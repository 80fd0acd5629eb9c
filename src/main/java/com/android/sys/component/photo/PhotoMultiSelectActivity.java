/*
 * Entry point for picking photos either from the camera or from the device's image folders, chosen
 * by an int type passed in the intent. Type 1 checks for or requests the camera permission and
 * sends a capture intent that writes to photoFile. onActivityResult then compresses that file and
 * posts its path as a PhotoEvent tagged with className and currIndex. Type 2 asks the media
 * scanner to rescan external storage, forwards className, maxCount, the size list and currIndex to
 * ImgFolderListActivity, and finishes. photoFile's path is saved across recreation so that a
 * capture result still finds the file.
 */
package com.android.sys.component.photo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.utils.PermissionUtils;
import com.image.compress.FileCompressor;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoMultiSelectActivity extends SysFragmentActivity implements
        View.OnClickListener {

    /**
     * 1 takes a photo and 2 opens the folder list; it is -1 when absent, and any other value
     * dispatches nothing and leaves this page open.
     */
    private int type;
    private String className;
    private int maxCount;
    /**
     * Named from the current time when the activity object is built; onCreate replaces it with the
     * saved path after recreation.
     */
    private File photoFile = new File(AppBootstrap.getInstance().getCacheDir2() + "/photo", createPhotoFileName());
    /**
     * Passed through unchanged to ImgFolderListActivity under the key "size"; it is null when the
     * caller used startMultiSelect.
     */
    private ArrayList<String> sizeList;
    /**
     * Sent back in PhotoEvent and forwarded to the folder list; it defaults to 0.
     */
    private int currIndex;

    public static void startWithSizeList(Context context, int type, String className, int maxCount, ArrayList<String> sizeList, int currIndex) {
        Intent intent = new Intent(context, PhotoMultiSelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("className", className);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("size",sizeList);
        intent.putExtra("currIndex",currIndex);
        context.startActivity(intent);
    }

    public static void startMultiSelect(Context context, int type, String className, int maxCount) {
        Intent intent = new Intent(context, PhotoMultiSelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("className", className);
        intent.putExtra("maxCount", maxCount);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this step, the field initializer would name a new file with a later timestamp,
        // and after recreation onActivityResult would check an empty file instead of the one the
        // camera wrote.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        setContentView(R.layout.activity_photo);
        File photoFileDir = new File(AppBootstrap.getInstance().getCacheDir2() + "/photo");
        // Created before any capture so that the camera has a directory to write photoFile into.
        if (!photoFileDir.exists()) {
            try {
                photoFileDir.mkdirs();
            } catch (Exception e) {
            }

        }
        // Runs only on first creation, because a recreated activity is already waiting on an
        // earlier action and dispatching again would start a second one.
        if (savedInstanceState == null) {
            dispatchAction();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFile", photoFile.getAbsolutePath());
    }


    @Override
    public Object getInstanceParam(Object param) {
        return null;
    }

    @Override
    public void resloveIntent(Intent intent) {
        type = intent.getIntExtra("type", -1);
        className = intent.getStringExtra("className");
        maxCount = intent.getIntExtra("maxCount", -1);
        sizeList = (ArrayList<String>) intent.getSerializableExtra("size");
        currIndex = intent.getIntExtra("currIndex",0);
    }

    private void dispatchAction() {
        if (type == 1) {
            takePhoto();
        } else if (type == 2) {
            scanMediaAndOpenFolders();
        }
    }

    private void takePhoto() {
        // On a grant the callback calls takePhoto again, so the check reruns and the capture
        // starts; on refusal a toast says photos cannot be taken and the page stays open.
        if (!com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(),
                new String[]{Manifest.permission.CAMERA})) {
            PermissionUtils
                    .forPermission(Manifest.permission.CAMERA)
                    .setActivity(getActivity())
                    .setCallback(new PermissionUtils.PermissionCallback() {
                        @Override
                        public void call(Boolean accept) {
                            if (accept) {
                                takePhoto();
                            } else {
                                ToastHelper.showShort("拍照权限未获取，拍照功能无法使用");
                            }
                        }
                    }).request();
        } else {
            Intent intentFromCapture = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // Lets the camera app use the Uri given as the output target.
            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Versions above Lollipop get a content Uri from FileProvider with the authority of
            // the package name plus ".fileprovider"; older versions get a plain file Uri.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".fileprovider", photoFile);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            } else {
                Uri imageUri = Uri.fromFile(photoFile);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            }
            // Request code 1 is the code onActivityResult matches on.
            startActivityForResult(intentFromCapture, 1);
        }
    }

    private void scanMediaAndOpenFolders() {
        // KitKat and later send a scan-file broadcast for the external storage root; older
        // versions send a media-mounted broadcast for the same directory, both asking the media
        // store to pick up files there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(Environment
                    .getExternalStorageDirectory()));
            sendBroadcast(scanIntent);
        } else {
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
        }
        // className travels under the key "inputClassName" here, while the other extras keep their
        // names.
        Intent intent = new Intent();
        intent.setClass(this, ImgFolderListActivity.class);
        intent.putExtra("inputClassName", className);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("size",sizeList);
        intent.putExtra("currIndex",currIndex);
        startActivity(intent);
        // Finishing hands over to the folder list, so going back from it skips this page.
        finish();
    }

    @Override
    public void handle(View view, Object obj) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Nothing was written to the photo file
            if (photoFile.length() == 0) {
                finish();
                return;
            }
            // The compressed file, not photoFile, is the one reported, and the list holds exactly
            // one path.
            FileCompressor mCompressor = FileCompressor.from(this);
            File file = mCompressor.compress(photoFile);
            ArrayList<String> list = new ArrayList<String>();
            list.add(file.getAbsolutePath());
            // Posted on the default EventBus with className and currIndex copied from the intent.
            EventBus.getDefault().post(new PhotoEvent(className, list, currIndex));
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The quoted 'IMG' is a literal, so names are IMG_ followed by an eight-digit date, an
     * underscore, a six-digit time and ".jpg".
     */
    private String createPhotoFileName() {
        long ms = System.currentTimeMillis();
        Date date = new Date(ms);
        SimpleDateFormat df = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return df.format(date) + ".jpg";
    }

}
