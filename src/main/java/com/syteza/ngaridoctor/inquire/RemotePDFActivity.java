/*
 * Shows a PDF by file id from a cache folder, downloading it first when it is not cached. The
 * download writes to a ".pdf.tmp" name and only a finished file is renamed to ".pdf", so a partial
 * file is never taken as cached. Progress is shown as a percentage in a status text that is hidden
 * once the PDF is shown.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;

import java.io.File;

/**
 * Shows a PDF sent in a chat, by its file id ("fileID"): the file is downloaded from
 * Config.apiUrl + fileID into the "pdf" cache folder (once) and shown in the PDF view.
 */
@Route(path = "/inquire/remotePDF")
public class RemotePDFActivity extends SysFragmentActivity {

    private String fileId;

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        // Read before onCreate runs, so fileId is set when the file names are built below.
        fileId = intent.getStringExtra("fileID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_remote_pdf);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_chat_remote_pdf_title));
        final PDFView pdfView = (PDFView) findViewById(R.id.pdfview);
        final TextView statusView = (TextView) findViewById(R.id.tv_status);

        File dir = new File(AppBootstrap.getInstance().getCacheDir2(), "pdf");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The cache check looks only at this final name, which exists only after a finished
        // download has been renamed.
        final File file = new File(dir, fileId + ".pdf");
        // Downloads go here first, so an interrupted transfer never occupies the final name.
        final File tmpFile = new File(dir, fileId + ".pdf.tmp");
        // A cached file is shown at once and no request is made.
        if (file.exists()) {
            statusView.setVisibility(View.GONE);
            pdfView.fromFile(file).load();
            return;
        }
        // In xUtils the two true flags turn on resume and rename, so a left-over tmp file can be
        // resumed and the saved file may not be tmpFile; hence the success path uses
        // responseInfo.result.
        new HttpUtils().download(Config.apiUrl + fileId, tmpFile.getPath(), true, true, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Percent is current*100/total in long arithmetic, so large files do not overflow:
                // 512 of 2048 bytes gives 25. An unknown length (total 0 or less) shows 0.
                statusView.setText(getString(R.string.ngr_chat_remote_pdf_loading) + (total > 0 ? (int) (current * 100 / total) : 0) + "%");
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                statusView.setVisibility(View.GONE);
                File result = responseInfo.result;
                // If the rename fails the PDF is still shown from where it was saved, but the next
                // visit finds no cached file and downloads again.
                if (result.renameTo(file)) {
                    result = file;
                }
                pdfView.fromFile(result).load();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Deleting the partial file makes the next attempt start from zero instead of
                // resuming it.
                tmpFile.delete();
                statusView.setText(R.string.ngr_chat_remote_pdf_failed);
            }
        });
    }
}
