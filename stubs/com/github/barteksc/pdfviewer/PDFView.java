// Stand-in for Android PDF Viewer (com.github.barteksc.pdfviewer), not served: a view that shows the pages of a
// PDF file, rendered with the platform's PdfRenderer; where that cannot render, it shows the file's name.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

/**
 * Shows each page of a PDF file as a bitmap inside a scroll view.
 */
public class PDFView extends LinearLayout {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /** Replaces the view's content with the pages of the file. */
        public void load() {
            removeAllViews();
            LinearLayout pages = new LinearLayout(getContext());
            pages.setOrientation(VERTICAL);
            // Here every page is opened and rendered at once on the calling thread, unlike the
            // library, which decodes in the background. Any failure, a null file included, only
            // shows the file name and reaches no error listener.
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                int width = Math.max(getWidth(), 600);
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    int height = width * page.getHeight() / Math.max(page.getWidth(), 1);
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } catch (Throwable e) {
                pages.removeAllViews();
                TextView name = new TextView(getContext());
                name.setText(file == null ? "" : file.getName());
                pages.addView(name);
            }
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(pages);
            addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
