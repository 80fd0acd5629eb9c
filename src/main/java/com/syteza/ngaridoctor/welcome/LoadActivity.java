/*
 * Shows a full-screen splash while MultiDex installs on a background thread, then ends the
 * process. onCreate picks the splash background from the NGR_APPID manifest meta-data and starts
 * DexLoadTask. The task's doInBackground installs MultiDex and stores the dex digest through
 * DoctorApplication. Its onPostExecute then finishes the activity and calls System.exit(0). Back
 * presses are ignored so the load cannot be cut short.
 */
package com.syteza.ngaridoctor.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syteza.ngaridoctor.DoctorApplication;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.util.LogUtils;

public class LoadActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
        setContentView(R.layout.activity_welcome);
        View root = findViewById(R.id.llroot);
        // An app id that matches none of the three values keeps the layout's own background.
        String app = readMetaData(getApplicationContext(), "NGR_APPID");
        if(app.equals("selrozo-doctor")){
            root.setBackgroundResource(R.drawable.icon_ngaridoctor_welcome);
        }else if(app.equals("selrozo-doctor-SHChild")){
            root.setBackgroundResource(R.drawable.icon_shetty_start);
        }else if(app.equals("selrozo-doctor-WuHanH")){
            root.setBackgroundResource(R.drawable.icon_welcom_wuhan);
        }
        new DexLoadTask().execute();
    }

    /**
     * Reads a string by key from the application's meta-data block declared in the manifest.
     */
    static public String readMetaData(Context ctx,String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo.metaData.getString(key);
    }
    @Override
    public void onBackPressed() {

    }

    class DexLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Any exception is only logged and onPostExecute still runs, so the process exits
                // whether or not the install worked.
                MultiDex.install(getApplication());
                ((DoctorApplication)getApplication()).saveDexDigest(getApplication());
            } catch (Exception e) {
                LogUtils.e("loadDex" + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            finish();
            System.exit(0);
        }
    }
}
