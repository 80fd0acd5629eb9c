// Stand-in for PhotoView (uk.co.senab.photoview; 1.2.4 on Maven lacks onOutsidePhotoTap, which the
// code overrides): the tap listener interfaces that PhotoView reports to.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        /** A tap on the photo; x and y are fractions (0..1) of the photo's width and height. */
        void onPhotoTap(View view, float x, float y);

        /** A tap on the view outside the photo. */
        void onOutsidePhotoTap();
    }

    public interface OnViewTapListener {
        /** A tap anywhere on the view, in view coordinates. */
        void onViewTap(View view, float x, float y);
    }
}
