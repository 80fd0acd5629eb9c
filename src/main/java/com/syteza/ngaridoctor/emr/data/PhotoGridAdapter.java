/*
 * Drives a grid of picked photo paths, plus a trailing add tile while fewer than maxCount photos
 * are held. Tapping a photo opens PhotoGalleryActivity on the whole list. Tapping its check icon
 * reports the position to the ItemClickListener. Tapping the add tile opens a dialog whose first
 * two choices start PhotoMultiSelectActivity with the current list and then finish this activity.
 * Each tile is a square a quarter of the screen width wide.
 */
package com.syteza.ngaridoctor.emr.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.photo.PhotoGalleryActivity;
import com.android.sys.component.photo.PhotoLoader;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.emr.ElectronicMedicalRecordActivity;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {

    private Activity activity;


    /**
     * The caller's list is held as passed; its size is read on every call, and the same list goes
     * to the gallery and the picker.
     */
    private ArrayList<String> photoPaths;
    private PhotoLoader photoHelper;
    private boolean[] selected;
    private ItemClickListener listener;

    private Bitmap[] thumbnails;
    private LayoutInflater inflater;

    /**
     * At this many photos the add tile is no longer offered; the value is also handed to the
     * picker.
     */
    private int maxCount;
    /**
     * Passed through to the picker unchanged.
     */
    private int selectedIndex;


    /**
     * Stores the position at bind time. getView attaches a new instance on every bind, so the
     * position follows the row the view currently shows. Nothing happens when the list or listener
     * is null.
     */
    class PositionClickListener implements View.OnClickListener {
        int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (null == photoPaths || listener == null) {
                return;
            }
            listener.onItemClick(view, position);
        }
    }

    public PhotoGridAdapter(Activity activity, ArrayList<String> photoPaths, ItemClickListener listener, int photoCount, int selectedIndex) {
        this.activity = activity;
        this.photoPaths = photoPaths;
        this.listener = listener;
        // photoPaths must not be null, since its size is read here to size the arrays.
        selected = new boolean[photoPaths.size()];
        thumbnails = new Bitmap[photoPaths.size()];
        photoHelper = new PhotoLoader(activity);
        inflater = LayoutInflater.from(activity);
        // Example: a 1080 px wide screen gives 270 px tiles.
        itemSize = DisplayUtils.getScreenWidth(activity) / 4;
        maxCount = photoCount;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // Example: maxCount 9 with 3 photos gives 4 cells, the last being the add tile; with 9
        // photos it gives 9 cells and no add tile.
        return photoPaths.size() < maxCount ? photoPaths.size() + 1 : photoPaths.size();
    }

    @Override
    public Object getItem(int position) {

        return photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int itemSize;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoHolder holder = null;

        if (convertView == null) {
            holder = new PhotoHolder();
            convertView = inflater.inflate(R.layout.ngr_patient_view_emr_photo_image_item, null);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.checkView = (ImageView) convertView.findViewById(R.id.checkBox1);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        ViewGroup.LayoutParams layoutParams = holder.thumbView.getLayoutParams();
        //设置图片宽高
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        holder.thumbView.setLayoutParams(layoutParams);
        // A new BitmapUtils is built on each bind with loading and error drawables, auto-rotation
        // and a maximum size of the screen scaled down by a factor of 3.
        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(activity);
        bitmapUtils.configDefaultLoadingImage(R.drawable.loading_01);

        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_error);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this.activity).scaleDown(3));
        bitmapUtils.configDefaultAutoRotation(true);
        // The cell whose position equals the list size is the add tile; with an empty list this is
        // position 0. Its check icon is hidden.
        if (photoPaths.size() == 0 || photoPaths.size() == position) {
            Glide.with(activity).load(R.drawable.ngr_patient_add).into(holder.thumbView);
            holder.checkView.setVisibility(View.GONE);
            holder.thumbView.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View view) {
                    showPickDialog();
                }
            });
        } else {
            bitmapUtils.display(holder.thumbView, photoPaths.get(position));
            holder.checkView.setVisibility(View.VISIBLE);
            // Both listeners are replaced on each bind so a recycled cell acts on its current
            // position.
            holder.checkView.setOnClickListener(new PositionClickListener(position));
            holder.thumbView.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View view) {
                    // The gallery is started with position + 1, e.g. 1 for the first photo.
                    PhotoGalleryActivity.start(activity, photoPaths, position + 1);
                }
            });
        }
        return convertView;
    }

    //显示
    private void showPickDialog() {
        // Dialog items come from the "source" string array. Choices 0 and 1 start the picker in
        // modes 1 and 2; any other index does nothing.
        final String[] array = activity.getResources().getStringArray(R.array.source);

        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(activity);
        builder.setTitle(R.string.ngr_patient_photo_select_title);
        builder.setItems(array,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                PhotoMultiSelectActivity.startWithSizeList(activity, 1, ElectronicMedicalRecordActivity.class.getName(), maxCount, photoPaths, selectedIndex);
                                // The picker gets ElectronicMedicalRecordActivity's class name,
                                // the max count, the current paths and selectedIndex, and then
                                // this activity is finished.
                                activity.finish();
                                break;
                            case 1:
                                PhotoMultiSelectActivity.startWithSizeList(activity, 2, ElectronicMedicalRecordActivity.class.getName(), maxCount, photoPaths, selectedIndex);
                                activity.finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.setNegativeButton(R.string.ngr_patient_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel only dismisses the dialog and leaves the grid as it is.
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private static class PhotoHolder {
        ImageView thumbView;
        ImageView checkView;
    }
}
