/*
 * Binds message-session rows into a RecyclerView list with one layout. Each row shows the first
 * article's icon, title, content and relative post time. The base adapter calls bindDataToView per
 * item, which casts the item and delegates to bindMessageView. The badge block picks between a
 * hint dot and a numeric count, but its mode is fixed, so both are hidden whenever a row is
 * filled.
 */
package com.syteza.ngaridoctor.patient.charts.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.msg.Article;
import eh.entity.msg.SessionDetail;

import java.util.ArrayList;
import java.util.List;

public class ChartsMessageListAdapter extends BaseRecyclerViewAdapter {
    @Override
    public ArrayList bindDataToView(VH holder, int position, Object data) {
        return bindMessageView(holder, position, (SessionDetail) data);
    }

    /**
     * Sets up one layout for every row.
     */
    public ChartsMessageListAdapter(List list) {
        super(list);
        mLayouts = new ArrayList(1);
        mLayouts.add(R.layout.ngr_patient_item_chartsmessagelist);
    }

    /**
     * The row is filled only when sessionMessage has articles, and only the first article is used.
     * An empty article list leaves the row unfilled.
     */
    public ArrayList<Integer> bindMessageView(VH holder, int position, SessionDetail data) {
        // The views are looked up before the article check, so rows without articles still return
        // after touching the holder, but they get no new text.
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_date = (TextView) holder.getView(R.id.tv_date);
        TextView tv_content = (TextView) holder.getView(R.id.tv_content);
        TextView tv_badge = (TextView) holder.getView(R.id.tv_badgerview);
        View view_hint = (View) holder.getView(R.id.view_hint_dot);
        if (data.sessionMessage != null && data.sessionMessage.getArticles() != null
                && !data.sessionMessage.getArticles().isEmpty()) {
            Article article = (Article) data.sessionMessage.getArticles().get(0);
            // Business type 31 selects the like icon and 32 the notification icon. Any other type
            // sets no image, so iv_img keeps whatever it showed before.
            if (article.getBussType() == 31) {
                holder.setImageResource(R.id.iv_img, R.drawable.ngr_patient_message_like);
            } else if (article.getBussType() == 32) {
                holder.setImageResource(R.id.iv_img, R.drawable.ngr_patient_message_notifi);
            }
            tv_title.setText(article.getTitle());
            tv_content.setText(article.getContent());
            article.getBussType();
            // The badge mode is fixed at 2, so both the dot and the count stay hidden
            switch (2) {
                case 0:
                    view_hint.setVisibility(View.VISIBLE);
                    tv_badge.setVisibility(View.GONE);
                    break;
                // Count mode shows 1–99 as the number and anything above 99 as "...". Zero or
                // negative counts hide the badge; for example, 150 shows "...", and 0 hides it.
                case 1:
                    view_hint.setVisibility(View.GONE);
                    int num = article.num;
                    if (num > 0 && num < 100) {
                        tv_badge.setText("" + num);
                        tv_badge.setVisibility(View.VISIBLE);
                    } else if (num > 99) {
                        tv_badge.setText("...");
                        tv_badge.setVisibility(View.VISIBLE);
                    } else {
                        tv_badge.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    view_hint.setVisibility(View.GONE);
                    tv_badge.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // The date comes from the session's post time, not from the article.
            tv_date.setText(DateUtils.formatRelativeTime(data.getPostTime(), null));
        }
        return null;
    }

}
