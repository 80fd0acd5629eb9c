/*
 * Pages through medical-record entries in a ViewPager, building one page per EMRFragment.Content.
 * createItemView fills the common header text and then picks a viewer by the entry's urlType. Type
 * 1 shows a zoomable image with a download button, type 2 opens the url in a web view, and type 3
 * shows a PDF read from a disk cache or downloaded into it. PdfDownloadCallback shows download
 * progress in an overlay label and moves the finished file into the cache path before loading it.
 * Each page view is its own pager key, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.webview.SysWebView;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.emr.EMRDetailActivity;
import com.syteza.ngaridoctor.emr.EMRFragment;
import com.syteza.ngaridoctor.patient.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.download.DownLoadTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import eh.entity.cdr.DocIndex;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class EMRDetailAdapter extends PagerAdapter {

    /**
     * Entries to show, one per page; a null list gives zero pages.
     */
    private ArrayList<EMRFragment.Content> contents;
    private LayoutInflater inflater;
    private int mode;
    /**
     * For image pages this must be an EMRDetailActivity, because their tap handler casts it to
     * call setBarVisibility.
     */
    private Context context;

    public EMRDetailAdapter(Context context, ArrayList<EMRFragment.Content> contens, int mode) {
        this.contents = contens;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.context = context;
    }

    @Override
    public int getCount() {
        return contents != null ? contents.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is returned as the key, which isViewFromObject matches by identity.
        return createItemView(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Receives xUtils download events for one PDF page. filePath is the final cache path, while
     * the download writes to filePath plus ".part". loadingText is the overlay shown on top of
     * pdfView.
     */
    public class PdfDownloadCallback extends RequestCallBack<File> {
        private String filePath;
        private PDFView pdfView;
        private TextView loadingText;

        private PdfDownloadCallback(String filePath, PDFView pdfView, TextView loadingText) {
            this.filePath = filePath;
            this.pdfView = pdfView;
            this.loadingText = loadingText;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Progress is computed as a fraction: for 512 of 2048 bytes, p is 0.25 and the label
            // shows its fixed prefix followed by 25%. The division is done in double, so a zero
            // total does not throw.
            double p = current * 1.0 / total;
            loadingText.setText("PDF文件正在加载:" + ((int) (p * 100)) + "%");
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // The progress label is hidden first, so it disappears whether or not loading works.
            loadingText.setVisibility(View.GONE);
            try {
                File done = new File(filePath);
                // The finished .part file is renamed to the final cache path, which later page
                // builds check. If the rename fails, the downloaded file is loaded where it is.
                File loaded = responseInfo.result.renameTo(done) ? done : responseInfo.result;
                pdfView.fromFile(loaded).load();

            } catch (Exception e) {
                e.printStackTrace();
                // On a load error the cache path is deleted, so the next build downloads again
                // instead of reusing a bad file.
                SystemUtils.deleteFile(filePath);
            }
        }

        @Override
        public void onStart() {

        }


        @Override
        public void onFailure(HttpException error, String msg) {
            // The partial file is removed so that the next time the page is built, a fresh
            // download starts.
            SystemUtils.deleteFile(filePath + ".part");
        }

        @Override
        public void onCancelled() {

        }
    }


    public View createItemView(final ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.ngr_patient_view_emr_detail, null);
        // EMRDetailActivity finds the current page by its position.
        view.setTag(position);
        TextView doctype = (TextView) view.findViewById(R.id.doctype);
        TextView doctitle = (TextView) view.findViewById(R.id.doctitle);
        TextView doccreatetime = (TextView) view.findViewById(R.id.doccreatetime);
        TextView doctorname = (TextView) view.findViewById(R.id.doctorname);
        final PhotoView emrImageView = (PhotoView) view.findViewById(R.id.docimage);
        final RelativeLayout l_0 = (RelativeLayout) view.findViewById(R.id.l_0);
        final RelativeLayout l_1 = (RelativeLayout) view.findViewById(R.id.l_1);
        SysWebView webView = (SysWebView) view.findViewById(R.id.webview);
        PDFView pdfView = (PDFView) view.findViewById(R.id.pdfviewer);
        ImageView download = (ImageView) view.findViewById(R.id.btn_download);
        //病历名称
        final DocIndex docIndex = contents.get(position).docIndex;
        doctype.setText(docIndex.docTypeText);
        doctitle.setText(docIndex.getDocTitle());
        doccreatetime.setText(DateUtils.formatDateWithPattern(docIndex.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));

        boolean showDownLoad = false;
        //病历医生
        String docnameStr = docIndex.getDoctorName() + "  " + (StringUtils.isEmpty(docIndex.getCreateOrganText()) ? docIndex.getOrganNameByUser() : docIndex.getCreateOrganText()) + "  " + docIndex.getDepartName();
        Spannable spannableStr = new SpannableString(docnameStr);
        // The doctor name gets 18dp text and the rest gets 16dp. The second span starts two
        // characters after the name to skip the separator, so for a 3-character name the spans
        // cover 0–3 and 5 to the end, leaving the spaces unstyled.
        spannableStr.setSpan(
                new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(18)),
                0,
                docIndex.getDoctorName().length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(
                new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(16)),
                docIndex.getDoctorName().length() + 2,
                docnameStr.length(),
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        doctorname.setText(spannableStr);

        // urlType 1 is the image page. Both bars start visible, and showDownLoad is set at the end
        // of this branch.
        if (docIndex.urlType == 1) {
            webView.setVisibility(View.GONE);
            emrImageView.setVisibility(View.VISIBLE);
            emrImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v2) {
                    // A tap toggles the bars. When they are hidden, it shows both bars plus the
                    // activity's bar and limits the image to the space_1040 height below l_0.
                    // Otherwise it hides them all and lets the image fill the page.
                    if (l_1.getVisibility() == View.GONE) {
                        l_1.setVisibility(View.VISIBLE);
                        l_0.setVisibility(View.VISIBLE);
                        ((EMRDetailActivity) context).setBarVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_1040));
                        params.addRule(RelativeLayout.BELOW, R.id.l_0);
                        emrImageView.setLayoutParams(params);
                    } else {
                        l_1.setVisibility(View.GONE);
                        l_0.setVisibility(View.GONE);
                        ((EMRDetailActivity) context).setBarVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.BELOW, R.id.l_0);
                        emrImageView.setLayoutParams(params);
                    }
                }

                @Override
                public void onOutsidePhotoTap() {

                }
            });
            l_0.setVisibility(View.VISIBLE);
            l_1.setVisibility(View.VISIBLE);
            BitmapUtils mBitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
            mBitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic);
            mBitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_pic_fail);
            // Decoded bitmaps are capped at the screen size.
            mBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
            mBitmapUtils.display(emrImageView, docIndex.url);
            showDownLoad = true;
        } else if (docIndex.urlType == 2) {
            webView.setVisibility(View.VISIBLE);
            emrImageView.setVisibility(View.GONE);
            l_1.setVisibility(View.GONE);
            l_0.setVisibility(View.VISIBLE);
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            settings.setUseWideViewPort(true);
            webView.loadUrl(docIndex.url);
            // Links followed inside the page load in this same WebView; returning true tells
            // WebView that the navigation is handled here.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        } else if (docIndex.urlType == 3) {
            // urlType 3 is the PDF page. Any other urlType leaves every viewer as the layout
            // defines it and hides the download button.
            webView.setVisibility(View.GONE);
            emrImageView.setVisibility(View.GONE);
            l_1.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);

            // The progress label is created in code and centred as a child of the PDFView, so it
            // overlays the document area.
            final TextView loadingText = new TextView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingText.setLayoutParams(params);
            loadingText.setTextColor(Color.BLACK);

            pdfView.addView(loadingText);

            File fileDir = new File(AppBootstrap.getInstance().getCacheDir2(), "pdf");

            if (!fileDir.exists()) {
                // The pdf cache folder is created on first use, so the download has a directory to
                // write into.
                fileDir.mkdirs();
            }

            String url = docIndex.url;
            // The cache file is named after the last path segment of the url. For a url ending in
            // /files/abc the file is the cache dir plus /pdf/abc.pdf, so two urls with the same
            // last segment share one file.
            String newUrl = url.substring(url.lastIndexOf("/") + 1, url.length());

            final String filePath = AppBootstrap.getInstance().getCacheDir2() + "/pdf/" + newUrl + ".pdf";
            File file = new File(filePath);
            // A cached copy is loaded directly with no network request; a load error is only
            // printed.
            if (file.exists()) {
                try {
                    pdfView.fromFile(file).load();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                HttpUtils httpUtils = new HttpUtils();
                // Data goes to a ".part" file that is renamed only when complete.
                httpUtils.download(url, filePath + ".part", true, true, new PdfDownloadCallback(filePath, pdfView, loadingText));
            }
        }
        // Only image pages set showDownLoad, so the button is hidden for web and PDF pages.
        if (showDownLoad) {
            download.setVisibility(View.VISIBLE);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isEmpty(docIndex.url)) return;
                    // The second argument is the url's tail from its last slash, slash included;
                    // for example, a url ending in /a/b.jpg gives /b.jpg.
                    DownLoadTool.getInstance().downLoadImg(docIndex.url, docIndex.url.substring(docIndex.url.lastIndexOf("/"), docIndex.url.length()));
                }
            });
        } else {
            download.setVisibility(View.GONE);
        }

        // The page must be added to the container before it is returned, because the pager expects
        // instantiateItem to attach its view.
        container.addView(view);
        return view;
    }
}
