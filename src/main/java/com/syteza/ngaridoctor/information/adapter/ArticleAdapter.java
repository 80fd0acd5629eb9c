/*
 * Binds ArticleEntry items into a list row that holds two alternative blocks: a text-only block,
 * used when the item has no thumbnail and isn't a video, and a picture block otherwise. Either way
 * the bind fills the title, click count, goodpoint count, month-day date and an optional label. It
 * then greys the item if its id appears in a comma-separated id string read from preferences,
 * unless the adapter was built with the skip flag. Every bind returns the same list of clickable
 * view ids, the row and the share view.
 */
package com.syteza.ngaridoctor.information.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

//头条Adapter
public class ArticleAdapter extends BaseRecyclerViewAdapter {

    /**
     * Built once in the constructor and returned from every bind, so all callers get the same list
     * instance.
     */
    ArrayList<Integer> viewIds;

    /**
     * The cast assumes every item in the data list is an ArticleEntry.
     */
    @Override
    public ArrayList bindDataToView(VH vh, int pos, Object item) {
        return bindArticle(vh, pos, (ArticleEntry) item);
    }

    /**
     * 构造函数
     *
     * @param data         list数据
     * @param showShare    是否显示转发
     * @param hightlighted 为true时已阅读过的条目不置灰
     */
    public ArticleAdapter(List<ArticleEntry> data, boolean showShare, boolean hightlighted) {
        super(data);
        setItemLayouts(R.layout.ngr_article_item_articlelist);
        this.showShare = showShare;
        // When this is true, read articles keep the normal colours instead of turning grey.
        this.skipReadHighlight = hightlighted;
        viewIds = new ArrayList<>();
        // These two ids are the views the base adapter is told are clickable in each row.
        viewIds.add(R.id.list_item);
        viewIds.add(R.id.view_share);
    }

    private boolean showShare;
    private boolean skipReadHighlight;

    /**
     * 頭條
     *
     * @param helper RecyclerViewHolder
     * @param pos    位置
     * @param item   数据
     * @return 可点击的控件id列表
     */
    public ArrayList<Integer> bindArticle(VH helper, int pos, final ArticleEntry item) {
        RelativeLayout tvlllllnopic = helper.getView(R.id.llnopic);
        RelativeLayout rlhavepic = helper.getView(R.id.rlhavepic);
        LogUtils.e("catid" + item.catid);
        // A video without a thumbnail still takes the picture branch, where the default image
        // stands in for the thumbnail.
        if (StringUtils.isEmpty(item.thumb) && item.isvideo != 1) {
            tvlllllnopic.setVisibility(View.VISIBLE);
            rlhavepic.setVisibility(View.GONE);

            TextView tvTime = helper.getView(R.id.tv_time);

            TextView tvDianzan = helper.getView(R.id.tv_dianzan);
            // String concatenation makes setText take the text overload.
            tvDianzan.setText(item.goodpoint + "");
            TextView title = (TextView) helper.getView(R.id.lbltitlenopic);
            TextView liulan = (TextView) helper.getView(R.id.lblliulannopic);
            TextView tvLableNo = (TextView) helper.getView(R.id.tv_label_no);
            title.setText(item.title);
            liulan.setText(item.click + "");
            // INVISIBLE keeps the label's space in the row when there is no tag text.
            if (TextUtils.isEmpty(item.showtag)) {
                tvLableNo.setVisibility(View.INVISIBLE);
            } else {
                tvLableNo.setVisibility(View.VISIBLE);
                tvLableNo.setText(item.showtag);
            }

            tvTime.setText(DateUtils.formatMonthDay(item.addtime));
            // The read-id string is fetched from preferences again on each bind, so newly read ids
            // show up the next time a row is bound.
            String ids = PreferenceHelper.getStringValue("Newsids", "ids", "");
            // Both branches set every colour and background because row views are recycled; if one
            // branch set nothing, grey styling from an earlier read item would carry over to an
            // unread one.
            if (!skipReadHighlight && containsId(ids, String.valueOf(item.id))) {
                title.setTextColor(ContextCompat.getColor(title.getContext(), R.color.gray_btn_bg_pressed_color));
                tvLableNo.setTextColor(ContextCompat.getColor(title.getContext(), R.color.gray_btn_bg_pressed_color));
                tvLableNo.setBackgroundResource(R.drawable.ngr_article_tagbackgro_transparent_and_gray_line);
            } else {
                title.setTextColor(ContextCompat.getColor(title.getContext(), R.color.ngr_textColorPrimary));
                tvLableNo.setTextColor(ContextCompat.getColor(title.getContext(), R.color.gradientDeepBlueStart));
                tvLableNo.setBackgroundResource(R.drawable.ngr_article_tagbackgro_transparent_and_blue_line);
            }
        } else {
            tvlllllnopic.setVisibility(View.GONE);
            rlhavepic.setVisibility(View.VISIBLE);

            TextView tvDianzanHave = helper.getView(R.id.tv_dianzanhave);
            TextView title = (TextView) helper.getView(R.id.lbltitle);
            TextView liulan = (TextView) helper.getView(R.id.lblliulan);
            ImageView articleImage = (ImageView) helper.getView(R.id.imgarticle);
            TextView tvAddTime = (TextView) helper.getView(R.id.tv_addtime);
            TextView tvLable = (TextView) helper.getView(R.id.tv_label);

            // Only this branch trims the title before showing it.
            title.setText(item.title.trim());
            liulan.setText(item.click + "");
            tvDianzanHave.setText(item.goodpoint + "");
            tvAddTime.setText(DateUtils.formatMonthDay(item.addtime));
            if (TextUtils.isEmpty(item.showtag)) {
                tvLable.setVisibility(View.INVISIBLE);
            } else {
                tvLable.setVisibility(View.VISIBLE);
                tvLable.setText(item.showtag);
            }

            // A new BitmapUtils is set up on each bind, using the default image while loading and
            // on failure, and capping decoded bitmaps at the screen size scaled down by 3, before
            // loading the thumbnail into the image view.
            BitmapUtils utils = ImageUtils.createBitmapUtils(tvLable.getContext());
            utils.configDefaultLoadingImage(R.drawable.ngr_article_zixundefault);
            utils.configDefaultLoadFailedImage(R.drawable.ngr_article_zixundefault);
            utils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(tvLable.getContext()).scaleDown(3));
            utils.display(articleImage, item.thumb);

            String ids = PreferenceHelper.getStringValue("Newsids", "ids", "");
            // In the picture branch only the label changes for read items; the title colour is
            // left as it is.
            if (!skipReadHighlight && containsId(ids, String.valueOf(item.id))) {
                tvLable.setTextColor(ContextCompat.getColor(tvLable.getContext(), R.color.gray_btn_bg_pressed_color));
                tvLable.setBackgroundResource(R.drawable.ngr_article_tagbackgro_transparent_and_gray_line);
            } else {
                tvLable.setTextColor(ContextCompat.getColor(tvLable.getContext(), R.color.gradientDeepBlueStart));
                tvLable.setBackgroundResource(R.drawable.ngr_article_tagbackgro_transparent_and_blue_line);
            }
            // The video indicator is set both ways so a recycled row doesn't keep the previous
            // item's state.
            if (item.isvideo == 1) {
                helper.setVisibility(R.id.iv_video_indicator, View.VISIBLE);
            } else {
                helper.setVisibility(R.id.iv_video_indicator, View.GONE);
            }
        }
        // The share view is only ever hidden; because showShare is fixed for the adapter's
        // lifetime, rows never need it shown again.
        if (!showShare) {
            helper.setVisibility(R.id.view_share, View.GONE);
        }
        return viewIds;
    }

    /** Whether ids, stored as one comma-terminated string such as "12,345,", holds id. */
    public static boolean containsId(String ids, String id) {
        // The leading comma lets the first entry match as well, and the trailing comma stops
        // partial matches: with ids "12,345,", id "345" finds ",345," and returns true, while "34"
        // returns false.
        return ("," + ids).contains("," + id + ",");
    }
}
