/*
 * Builds ViewPager pages for a list of Otherdoc records, one page per document. Format "12" goes
 * to a PDF viewer and every other format to a zoomable PhotoView. PDFs are cached in a "pdf"
 * folder under the app cache directory: a cached file opens at once, otherwise a download fills a
 * ".part" file and updates a centered progress label, and the file is opened after it is renamed.
 * Images load from the API base URL through BitmapUtils, and taps on them go to the listener from
 * setTapListener, which must be set before a photo page is tapped. The full-screen flag sets the
 * height of pages built after it changes.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.patient.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import eh.entity.cdr.Otherdoc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class EMRViewBigPicAdapter extends PagerAdapter {
    private ArrayList<Otherdoc> docs;
    private boolean fullScreen;
    private int screenWidth;
    private int screenHeight;
    private PhotoTapListener tapListener;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The returned view is also the page key: isViewFromObject compares by identity, and
        // destroyItem removes the same object from the container.
        return createPageView(container, position);
    }

    public EMRViewBigPicAdapter(ArrayList<Otherdoc> docs) {
        this.docs = docs;
        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
    }

    @Override
    public int getCount() {
        return (docs != null) ? docs.size() : 0;
    }

    public View createPageView(final ViewGroup container, int position) {
        Context ctx = container.getContext();
        Otherdoc otherDoc = (Otherdoc) getItem(position);
        // Only the exact string "12" takes the PDF branch; any other format is treated as an
        // image.
        if (otherDoc.getDocFormat().equals("12")) {
            final PDFView pDfView = new PDFView(ctx, null);
            final TextView textView = new TextView(ctx);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);//居中显示
            textView.setLayoutParams(params);
            textView.setTextColor(Color.BLACK);
            // The label is a child of the PDF view, so progress text shows over the page while it
            // downloads.
            pDfView.addView(textView);
            if (fullScreen) {
                pDfView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
            } else {
                // Windowed height subtracts the top bar and a further 160 dp. Example: a 1920 px
                // screen, a 144 px bar and 160 dp at density 3 (480 px) give 1296 px.
                pDfView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight
                        - ctx.getResources().getDimensionPixelOffset(R.dimen.top_bar_height) - DisplayUtils.dpToPx(160)));
            }
            // The folder is created before any download so the ".part" file has a directory to be
            // written into.
            final File pdfDir = new File(AppBootstrap.getInstance().getCacheDir2(), "pdf");
            if (!pdfDir.exists()) {
                pdfDir.mkdirs();
            }
            String path = Config.apiUrl + otherDoc.getDocContent();
            // The cache name is the document content with ".pdf" appended, so one document reuses
            // one file across page builds.
            String fileName = AppBootstrap.getInstance().getCacheDir2() + "/pdf/" + otherDoc.getDocContent() + ".pdf";
            File pdfFile = new File(fileName);
            // Canonical paths are compared, so a content value that resolves outside the pdf
            // folder, for example through "../" segments, gives a page with nothing loaded and no
            // download.
            if (!isInsideDir(pdfDir, pdfFile)) {
                container.addView(pDfView);
                return pDfView;
            }
            if (pdfFile.exists()) {
                try {
                    // An error while opening a cached file is printed and the page stays empty;
                    // the file is kept.
                    pDfView.fromFile(pdfFile).load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                HttpUtils httpUtils = new HttpUtils();
                // The callback shows progress in the status text and loads the file once it has
                // been written. Data goes to a ".part" file that is renamed only when complete.
                httpUtils.download(path, fileName + ".part", true, true, new PdfLoadCallback(fileName, pDfView, textView));
            }
            container.addView(pDfView);

            return pDfView;
        } else {
            PhotoView photoView = new PhotoView(ctx);
            // Only taps on the picture reach the listener; taps outside it do nothing.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    tapListener.onTap();
                }

                @Override
                public void onOutsidePhotoTap() {
                }
            });
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (fullScreen) {
                photoView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
            } else {
                photoView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight
                        - ctx.getResources().getDimensionPixelOffset(R.dimen.top_bar_height) - DisplayUtils.dpToPx(160)));
            }

            BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
            bitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_pic_fail);
            bitmapUtils.configDefaultAutoRotation(true);
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(AppBootstrap.getInstance().getContext()).scaleDown(1));
            // The image URL is built the same way as the PDF download URL: API base plus document
            // content.
            bitmapUtils.display(photoView, Config.apiUrl + otherDoc.getDocContent());

            container.addView(photoView);
            return photoView;
        }
    }

    /**
     * The separator is appended before the prefix test so a sibling folder such as "pdfx" does not
     * match "pdf". An IOException while resolving either path counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed pages are dropped, so coming back to a position builds a fresh view and checks
        // the PDF cache again.
        container.removeView((View) object);
    }

    public Object getItem(int position) {
        return docs != null ? docs.get(position) : null;
    }


    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // The new flag is read when createPageView next builds a page.
        notifyDataSetChanged();
    }

    public void setTapListener(PhotoTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface PhotoTapListener {
        void onTap();
    }

    /**
     * Holds the final cache path, the PDF view to load into and the status label for one download.
     */
    public class PdfLoadCallback extends RequestCallBack<File> {
        private String filePath;
        private PDFView pdfView;
        private TextView statusView;

        private PdfLoadCallback(String filePath, PDFView pdfView, TextView statusView) {
            this.filePath = filePath;
            this.pdfView = pdfView;
            this.statusView = statusView;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onStart() {
        }

        @Override

        public void onLoading(long total, long current, boolean isUploading) {
            // Example: 512 of 2048 bytes gives 0.25 × 100, shown as 25%.
            statusView.setText("PDF文件正在加载:" + ((int) (current * 1.0 / total * 100)) + "%");
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // The label is hidden before loading so it does not cover the document.
            statusView.setVisibility(View.GONE);
            try {
                File done = new File(filePath);
                // If the rename fails, the ".part" file itself is opened. The final name then does
                // not exist, so the next build of this page downloads again.
                File loaded = responseInfo.result.renameTo(done) ? done : responseInfo.result;
                pdfView.fromFile(loaded).load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            // The partial file is removed so that the next time the page is built, a fresh
            // download starts.
            SystemUtils.deleteFile(filePath + ".part");
        }
    }
}
