/*
 * Shows a doctor theme's page in a SysWebViewFragment and lets the user share it. start puts the
 * theme in the intent and onCreate reads it back. onPostCreate adds a share action, makes the
 * action bar follow the page title and loads picUrl. Each share tap builds a new ShareDialog and
 * ShareHelper through share() and then shows the dialog. Back closes an open dialog before it
 * leaves the screen.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.ShareHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.response.DoctorTheme;

public class DoctorBrandWebActivity extends SysFragmentActivity {

    SysWebViewFragment webFragment;
    DoctorTheme doctorTheme;
    ShareDialog shareDialog;
    private ShareHelper shareHelper;

    /**
     * The theme goes in under doctorTheme and is read back with getSerializableExtra in onCreate.
     */
    public static void start(Context context, DoctorTheme doctorTheme) {
        Intent intent = new Intent(context, DoctorBrandWebActivity.class);
        intent.putExtra("doctorTheme", doctorTheme);
        context.startActivity(intent);
    }

    @Override
    public Fragment initRootFragment() {
        // Kept so onPostCreate can reach the fragment's hint view, page callback and loader.
        webFragment = new SysWebViewFragment();
        return webFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doctorTheme = (DoctorTheme) getIntent().getSerializableExtra("doctorTheme");

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so doctorTheme is already read when picUrl is loaded below.
        super.onPostCreate(savedInstanceState);
        this.webFragment.mRootHintView.showActionBar();
        this.webFragment.mRootHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_patient_ic_share_white) {
            public void onItemClick(View view) {
                DoctorBrandWebActivity.this.share();
                // share() assigns shareDialog just before this call.
                shareDialog.show();
            }
        });
        this.webFragment.setCallback(new SysWebViewFragment.PageCallback() {
            // Each page title the fragment receives replaces the action bar title.
            public void onTitleReceived(String title) {
                DoctorBrandWebActivity.this.webFragment.mRootHintView.getActionBar().setTitle(title);
            }

            public void onError() {
            }
        });

        this.webFragment.loadUrl(doctorTheme.picUrl);
    }

    public void share() {
        // Rebuilt on every call, replacing any earlier dialog and helper.
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setContentLayout(R.layout.ngr_patient_pop_share);
        // Only these three views react: cancel closes the dialog, and the other two start a share.
        shareDialog.setClickViewIds(new int[]{R.id.tv_weixin, R.id.tv_pengyouquan, R.id.cancel});
        shareDialog.setOnClickListener(new View.OnClickListener() {
            // view is final so that the image callback can still tell which option was tapped
            // after Glide finishes.
            public void onClick(final View view) {
                if (view.getId() == R.id.cancel) {
                    DoctorBrandWebActivity.this.shareDialog.dismiss();
                } else {
                    // Loads the doctor_male drawable as a 30 by 30 center-cropped bitmap without
                    // animation; sharing starts only in onResourceReady.
                    Glide.with(DoctorBrandWebActivity.this.getActivity()).load(R.drawable.doctor_male).asBitmap().override(30, 30).transform(new BitmapTransformation[]{new CenterCrop(DoctorBrandWebActivity.this.getActivity())}).dontAnimate().into(new SimpleTarget<Bitmap>() {
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            this.shareWithBitmap(resource, glideAnimation);
                        }

                        public void shareWithBitmap(Bitmap adapterHead, GlideAnimation<? super Bitmap> glideAnimation) {
                            String title = doctorTheme.theme;
                            String content = doctorTheme.remark;
                            if (view.getId() == R.id.tv_weixin) {
                                // Shares picUrl with the theme as title, the remark as description
                                // and the bitmap as thumbnail; the last argument is false for
                                // tv_weixin and true for tv_pengyouquan.
                                shareHelper.shareWebPage(doctorTheme.picUrl, title, adapterHead, content, false);
                            } else if (view.getId() == R.id.tv_pengyouquan) {
                                shareHelper.shareWebPage(doctorTheme.picUrl, title, adapterHead, content, true);
                            }

                        }
                    });
                }

            }
        });
        this.shareHelper = new ShareHelper(this.getActivity());
        // All three targets are switched on before init().
        this.shareHelper.favoriteEnabled = true;
        this.shareHelper.sessionEnabled = true;
        this.shareHelper.timelineEnabled = true;
        this.shareHelper.init();
    }

    @Override
    public void onBackPressed() {
        // An open share dialog takes the back press; otherwise the activity handles it as usual.
        if (this.shareDialog != null && this.shareDialog.isShowing()) {
            this.shareDialog.dismiss();
        }else{
            super.onBackPressed();
        }

    }
}
