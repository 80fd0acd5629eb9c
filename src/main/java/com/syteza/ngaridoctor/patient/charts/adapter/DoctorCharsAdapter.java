/*
 * Binds one row of a doctor ranking list. Each RankingInfo fills in the name, organisation, like
 * count and score text, and isThumbsUp sets the like marker. Ranks 1 to 3 get a rank icon, a
 * matching name colour and an avatar loaded through Glide with a circular border in that colour;
 * every other rank shows its number as text and the plain avatar. Because rows are recycled, every
 * branch resets the text, drawables, colours and scales that a row for another item may have
 * changed.
 */
package com.syteza.ngaridoctor.patient.charts.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.CircleBorderTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.charts.ImageTransformTarget;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;

import java.util.ArrayList;
import java.util.List;

public class DoctorCharsAdapter extends BaseRecyclerViewAdapter {
    /**
     * View ids handed back from every bind call to the base adapter; the same list instance is
     * returned for each row and is filled only once, in the constructor.
     */
    final ArrayList<Integer> childViewIds = new ArrayList<>();

    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, Object item) {
        return bindRankingInfo(vh, position, (RankingInfo) item);
    }

    /**
     * Registers the single row layout and the two ids returned from each bind, and fixes the
     * avatar border width at 1.
     */
    public DoctorCharsAdapter(List list) {
        super(list);
        mLayouts = new ArrayList<>(1);
        mLayouts.add(R.layout.ngr_patient_item_doctorchats);
        childViewIds.add(R.id.list_item);
        childViewIds.add(R.id.fram_like);
        strokeWidth = 1f;
    }

    /**
     * Sets every view of the row from rankingInfo and returns childViewIds; rankingInfo.doctor is
     * read with no null check, so each item needs a doctor.
     */
    public ArrayList<Integer> bindRankingInfo(VH vh, int position, RankingInfo rankingInfo) {
        vh.setText(R.id.tv_name, rankingInfo.doctor.name + " " + rankingInfo.doctor.professionText);
        vh.setText(R.id.tv_organ, rankingInfo.doctor.getOrganText());
        vh.setText(R.id.tv_likeValue, rankingInfo.thumbsUpNum + "");
        vh.setText(R.id.tv_value, "管理值 " + rankingInfo.currentScore);
        ViewGroup like = (ViewGroup) vh.getView(R.id.fram_like);
        ImageView iv_photo = (ImageView) vh.getView(R.id.iv_photo);
        // a running like animation is kept as the tag; stop it before rebinding
        Object object = like.getTag();
        // Cancelling before the scale is reset below stops a still-running animation from
        // overwriting that reset; clearing the tag keeps the next bind from cancelling it a second
        // time.
        if (object != null) {
            ((ViewPropertyAnimator) object).cancel();
            like.setTag(null);
        }
        // The second child of the like frame is the filled marker: full scale when liked, scale 0
        // (hidden) otherwise, with the count switching to red or back to the secondary colour.
        if (rankingInfo.isThumbsUp) {
            View like_detail = like.getChildAt(1);
            like_detail.setScaleX(1f);
            like_detail.setScaleY(1f);
            vh.setTextColor(vh.rootView.getContext().getResources().getColor(R.color.ngr_patient_textRed), new int[]{R.id.tv_likeValue});
        } else {
            View like_detail = like.getChildAt(1);
            like_detail.setScaleX(0);
            like_detail.setScaleY(0);
            vh.setTextColor(vh.rootView.getContext().getResources().getColor(R.color.ngr_textColorSecondary), new int[]{R.id.tv_likeValue});
        }
        // Gender "1" picks the male placeholder and any other value the female one; a team
        // replaces either with the group placeholder, which is passed as defaultAvatar to
        // ImageTransformTarget for ranks 1 to 3.
        int defaultAvatar = "1".equals(rankingInfo.doctor.getGender()) ? R.drawable.doctor_male_round : R.drawable.doctor_female_round;
        boolean isGroup = rankingInfo.doctor.teams;
        // The avatar URL is the API base, the doctor's photo path and the avatar size suffix
        // joined with no separator.
        GlideUrl url = new GlideUrl(Config.apiUrl + rankingInfo.doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar);
        defaultAvatar = isGroup ? R.drawable.group_default_round : defaultAvatar;
        // The three top ranks differ only in colour and icon; each uses one colour value for both
        // the avatar border and the name text.
        switch (rankingInfo.ranking) {
            case 1:
                // The same transformation goes to Glide and to the target, and CenterCrop is
                // listed before it so the image is cropped to the view before the border is drawn.
                CircleBorderTransformation transformation = new CircleBorderTransformation(iv_photo.getContext(), strokeWidth, 0xFFFF6224);
                vh.setText(R.id.tv_rank, "");
                // The rank icon is placed at the right of tv_rank and the text is emptied so only
                // the icon shows.
                vh.setCompoundDrawables(R.id.tv_rank, 0, 0, R.drawable.ngr_patient_charts_rank1, 0);
                // Loading through the application context ties the request to the app rather than
                // to the screen, and dontAnimate makes the bordered bitmap appear without a fade.
                Glide.with(vh.rootView.getContext().getApplicationContext())
                        .load(url).dontAnimate()
                        .transform(new CenterCrop(vh.rootView.getContext()), transformation)
                        .into(new ImageTransformTarget(iv_photo, defaultAvatar, transformation));
                vh.setTextColor(0xFFFF6224, new int[]{R.id.tv_name});
                break;
            case 2:
                transformation = new CircleBorderTransformation(iv_photo.getContext(), strokeWidth, 0xFF4ED3FF);
                vh.setText(R.id.tv_rank, "");
                vh.setCompoundDrawables(R.id.tv_rank, 0, 0, R.drawable.ngr_patient_charts_rank2, 0);
                Glide.with(iv_photo.getContext().getApplicationContext())
                        .load(url).dontAnimate()
                        .transform(new CenterCrop(vh.rootView.getContext()), transformation)
                        .into(new ImageTransformTarget(iv_photo, defaultAvatar, transformation));

                vh.setTextColor(0xFF4ED3FF, new int[]{R.id.tv_name});
                break;
            case 3:
                transformation = new CircleBorderTransformation(iv_photo.getContext(), strokeWidth, 0xFF53D088);
                vh.setText(R.id.tv_rank, "");
                vh.setCompoundDrawables(R.id.tv_rank, 0, 0, R.drawable.ngr_patient_charts_rank3, 0);
                Glide.with(vh.rootView.getContext().getApplicationContext())
                        .load(url).dontAnimate()
                        .transform(new CenterCrop(iv_photo.getContext()), transformation)
                        .into(new ImageTransformTarget(iv_photo, defaultAvatar, transformation));
                vh.setTextColor(0xFF53D088, new int[]{R.id.tv_name});
                break;

            // Any other rank, including 0 or a negative value, shows the number itself, clears a
            // rank icon left by a recycled top-three row and hands avatar loading to DoctorUtils.
            default:
                vh.setText(R.id.tv_rank, rankingInfo.ranking + "");
                vh.setCompoundDrawables(R.id.tv_rank, 0, 0, 0, 0);
                DoctorUtils.displayAvatar(rankingInfo.doctor, iv_photo, true);
                // Resets a name colour that a top-three row may have left on this recycled view.
                vh.setTextColor(like.getContext().getResources().getColor(R.color.ngr_textColorSecondary), new int[]{R.id.tv_name});
        }
        return childViewIds;
    }

    /**
     * Border width passed to each CircleBorderTransformation; the constructor sets it to 1.
     */
    float strokeWidth;
}
