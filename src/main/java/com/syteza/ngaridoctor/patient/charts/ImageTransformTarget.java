/*
 * Shows a Glide image load in an ImageView and keeps a fixed placeholder resource on screen while
 * loading and after a failure. Glide hands the loaded resource to setResource, which passes it to
 * showDrawable. A failed load starts a second Glide load of the placeholder into the same view,
 * center-cropped and then given the stored transformation.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

public class ImageTransformTarget extends ImageViewTarget {
    /**
     * Used only in onLoadFailed, after a CenterCrop, when the placeholder is reloaded.
     */
    BitmapTransformation transformation;
    int placeholderResId;

    /**
     * Casts to GlideDrawable, so a load that yields any other resource type fails with a
     * ClassCastException here.
     */
    @Override protected void setResource(Object resource) {
        showDrawable((GlideDrawable)resource);
    }

    public ImageTransformTarget(ImageView view, @DrawableRes int placeholderResId, BitmapTransformation transformation) {
        super(view);
        this.transformation = transformation;
        this.placeholderResId = placeholderResId;
    }

    protected void showDrawable(GlideDrawable resource) {
        ImageView imageView = (ImageView) view;
        imageView.setImageDrawable(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // On failure, show the placeholder resource with the same transformations
        Glide.with(((ImageView) view).getContext().getApplicationContext())
                .load(placeholderResId).dontAnimate()
                .transform(new CenterCrop(((ImageView) view).getContext()), transformation).into((ImageView) view);
    }

    /**
     * Shows the stored placeholder resource; the placeholder drawable that Glide passes in is
     * ignored.
     */
    @Override
    public void onLoadStarted(Drawable placeholder) {
        ((ImageView) view).setImageResource(placeholderResId);
    }

    @Override
    public void onStop() {
        super.onStop();


    }
}
