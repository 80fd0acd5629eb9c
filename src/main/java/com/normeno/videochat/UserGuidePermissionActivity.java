/*
 * Shows a screen that tells the user, based on the device manufacturer, where to allow the app to
 * show on the lock screen and where to lift battery or background limits. It also offers two
 * buttons that open the matching settings screens. onCreate picks the two hint texts by matching
 * Build.MANUFACTURER and inserts the app label from getAppLabel into them. onClick sends each of
 * the two registered buttons to its own launcher helper.
 */
package com.normeno.videochat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.permission.AppSettingsLauncher;
import com.android.sys.component.permission.PowerSettingsLauncher;
import com.normeno.R;

/**
 * 引导用户设置权限，白名单，拉起应用到后台等问题
 */

@Route(path = "/video/user_guide_permission")
public class UserGuidePermissionActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls below only find these views once this layout has been set.
        setContentViewWithHintActionBar(R.layout.ngr_video_activity_user_guide_permission);

        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_video_user_guide_title));

        RelativeLayout rl_lock = (RelativeLayout) this.findViewById(R.id.rl_lock);
        RelativeLayout rl_power = (RelativeLayout)this.findViewById(R.id.rl_power);
        TextView hint1 = (TextView)this.findViewById(R.id.tv_hint1);
        TextView hint2 = (TextView)this.findViewById(R.id.tv_hint2);

        // Only these two ids are handled in onClick, so any new button must be added both here and
        // there.
        this.setClickableItems(new int[] { R.id.btn_jump_lock_manager, R.id.btn_jump_power_manager });

        //首选适配手机自带应用管家
        String brand = Build.MANUFACTURER;
        // Matching uses a case-sensitive contains, which is why Meizu and Huawei test two
        // spellings. For example, a manufacturer reported as "xiaomi" misses this branch and gets
        // the generic texts.
        if (brand.contains("Xiaomi")) {
            // If getAppLabel fails it returns null, and string concatenation then puts the word
            // null into the hint.
            hint1.setText("请打开 设置->授权管理->应用授权管理->" + getAppLabel() + ", 选中本应用后，将 锁屏显示 权限打开并重启本应用。也可尝试通过下方按键直接跳转进入 ");
            hint2.setText("请打开 设置->电量与性能->应用配置->" + getAppLabel() + ", 选中本应用后，点击 省电策略， 设置为无限制并重启本应用。也可尝试通过下方按键直接跳转进入 ");
        }
        else if (brand.contains("Meizu") || brand.contains("MEIZU")) {
            hint1.setText("请打开 手机管家->权限管理->应用权限->" + getAppLabel() + ", 选中本应用后，将 锁屏下显示界面 权限打开并重启本应用。也可尝试通过下方按键直接跳转进入 ");
            hint2.setText("请打开 手机管家->权限管理->后台管理 " + getAppLabel() + ", 选中本应用后，将 允许后台运营 开关打开并重启本应用。也可尝试通过下方按键直接跳转进入 ");
        }
        else if (brand.contains("Huawei") || brand.contains("HUAWEI")) {
            hint1.setText("请打开 设置->应用与通知->权限管理 "+ getAppLabel() + ",选中后，点击 权限 将 锁屏显示 权限打开并重启本应用。也可尝试通过下方按键直接跳转进入 ");
            hint2.setText("请打开 设置->电池->启动管理 " + getAppLabel() + ", 选中本应用后，将 允许后台活动 开关打开并重启本应用。也可尝试通过下方按键直接跳转进入 ");
        }  else if (brand.contains("OPPO")) {
            hint1.setText("请打开 设置->应用管理 " + getAppLabel() + ", 选中本应用后，将 锁屏下显示界面 权限打开并重启本应用。也可尝试通过下方按键直接跳转进入 ");
            hint2.setText("请打开 设置->电池->耗电保护 " + getAppLabel() + ", 选中本应用后，将 后台冻结 开关关闭并重启本应用。也可尝试通过下方按键直接跳转进入 ");
        } else if (brand.contains("VIVO")) {
            hint1.setText("请打开 设置->更多设置->应用程序->已安装 " + getAppLabel() + ", 选中本应用后，将 锁屏显示 权限打开并重启本应用。也可尝试通过下方按键直接跳转进入 ");
            hint2.setText("请打开 设置->电池->后台高耗电 " + getAppLabel() + ", 选中本应用后，将开关开启并重启本应用。也可尝试通过下方按键直接跳转进入 ");
        } else  {
            // The fallback repeats the Huawei paths and adds a note that paths differ between
            // phones.
            hint1.setText("请打开 设置->应用与通知->权限管理 " + getAppLabel() + ",选中后，点击 权限 将 锁屏显示 权限打开并重启本应用。部分手机可能设置路径不同，请自行查找。也可尝试通过下方按键直接跳转进入 ");
            hint2.setText("请打开 设置->电池->启动管理 " + getAppLabel() + ", 选中本应用后，将 允许后台活动 开关打开并重启本应用。部分手机可能设置路径不同，请自行查找。也可尝试通过下方按键直接跳转进入 ");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_jump_lock_manager) {
            // Opens the app's settings page, where the lock-screen display permission is expected
            // to be.
            AppSettingsLauncher.jumpToAppSettings(this.getActivity());
        }
        else if (v.getId() == R.id.btn_jump_power_manager){
            // Opens the power settings, where the background or battery restriction is expected to
            // be.
            PowerSettingsLauncher.jumpToPowerSettings(UserGuidePermissionActivity.this);
        }
    }

    /**
     * Reads the label resource id from this package's ApplicationInfo and resolves it through the
     * app's Resources. Any exception, such as Resources.NotFoundException when labelRes is 0
     * because the label is a literal string, is printed and the method returns null.
     */
    public synchronized String getAppLabel()
    {
        try
        {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return getResources().getString(labelRes);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }



}
