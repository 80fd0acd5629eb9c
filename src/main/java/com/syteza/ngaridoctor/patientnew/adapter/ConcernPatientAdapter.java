/*
 * Binds a pinned list of followed-patient rows in two view types: type 0 is a section header
 * showing the item's tag, and type 1 is a patient row. getItemViewType picks the type by comparing
 * each item's tag with two string resources, and getClickableIds then fills the recycled view for
 * that type from the same list. Each patient row shows up to four other-doctor avatars,
 * demographics, a source date and a business list. That list expands or collapses by flipping the
 * item's isOpen flag, so the state lives in the model and survives view recycling. The follow
 * button calls back into the host activity, and a tap on the row routes to the patient record
 * screen.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patientnew.PatientMaybeKnowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConcernPatientAdapter extends PinnedListAdapter<FindConcernPatientItem> {
    private Activity activity;
    /**
     * The same list handed to the base adapter; every lookup by position reads it, and the expand
     * toggle writes isOpen back into its items.
     */
    private List<FindConcernPatientItem> concernItems = null;
    /**
     * View ids of the four avatar slots, in the order that maps index m of otherDocIds to a slot.
     */
    ArrayList<Integer> imgIds = new ArrayList<>();

    public ConcernPatientAdapter(List<FindConcernPatientItem> data, int[]
            layoutId, Activity activity) {
        super(data, layoutId);
        this.concernItems = data;
        this.activity = activity;
        imgIds.add(R.id.img_0);
        imgIds.add(R.id.img_1);
        imgIds.add(R.id.img_2);
        imgIds.add(R.id.img_3);
    }

    /**
     * Fills the recycled convertView for the row's type and wires its click listeners; the method
     * always returns null.
     */
    @Override
    public ArrayList<Integer> getClickableIds(final int position, final View
            convertView, ViewGroup parent, int viewType) {
        new ArrayList<Integer>();
        final FindConcernPatientItem item = concernItems.get(position);
        switch (viewType) {
            case 0:
                // Header rows only show the item's tag as their title.
                TextView tv_title = ViewFinder.findCachedView(convertView, R.id.tv_title);
                tv_title.setText(item.tag);
                break;
            case 1:
                final RecyclerView rv = ViewFinder.findCachedView(convertView, R.id.rv);
                final TextView tv_name = ViewFinder.findCachedView(convertView, R.id.tv_name);
                TextView tv_age = ViewFinder.findCachedView(convertView, R.id.tv_age);
                TextView tv_sex = ViewFinder.findCachedView(convertView, R.id.tv_sex);
                TextView tv_followDate = ViewFinder.findCachedView(convertView, R.id.tv_followDate);
                TextView tv_QrFollow = ViewFinder.findCachedView(convertView, R.id.tv_QrFollow);
                ImageView iv_add = ViewFinder.findCachedView(convertView, R.id.iv_add);
                final TextView tv_guanzhu = ViewFinder.findCachedView(convertView, R.id.tv_guanzhu);
                final TextView tv_follow = ViewFinder.findCachedView(convertView, R.id.tv_follow);
                final ImageView img_0 = ViewFinder.findCachedView(convertView, R.id.img_0);
                ImageView img_1 = ViewFinder.findCachedView(convertView, R.id.img_1);
                ImageView img_2 = ViewFinder.findCachedView(convertView, R.id.img_2);
                ImageView img_3 = ViewFinder.findCachedView(convertView, R.id.img_3);

                final LinearLayout ll_images = ViewFinder.findCachedView(convertView, R.id.ll_images);
                final LinearLayout ll_guanzhu = ViewFinder.findCachedView(convertView, R.id.ll_guanzhu);
                LinearLayout ll_lookbuss = ViewFinder.findCachedView(convertView, R.id.ll_lookbuss);
                LinearLayout ll_show_follow_date = ViewFinder.findCachedView(convertView, R.id.ll_show_follow_date);
                //处理其他医生头像列表
                if (!CollectionUtils.isNotEmpty(item.otherDocIds)) {
                    ll_images.setVisibility(View.GONE);
                } else {
                    ll_images.setVisibility(View.VISIBLE);
                    int size = item.otherDocIds.size();
                    for (int m = 0; m < 4; m++) {
                        ImageView iv = ViewFinder.findCachedView(convertView, imgIds.get(m));
                        if (m < size) {
                            iv.setTag(item.otherDocIds.get(m));
                            // The cast requires the avatar view to live in a SysFragmentActivity,
                            // which supplies the Glide transforms; images are loaded at 160 by 160
                            // and center-cropped.
                            Glide.with(AppBootstrap.getInstance().getContext())
                                    .load(item.otherDocIds.get(m))
                                    .transform(((SysFragmentActivity) iv.getContext()).getGlideRoundTransforms())
                                    .centerCrop()
                                    .override(160, 160)
                                    .into(iv);
                        } else {
                            iv.setTag(null);
                            iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    }
                }
                // The business toggle row appears only for patients that have both a relation date
                // and a non-empty business list.
                if (item.patientInfo.relationDate != null) {
                    if (CollectionUtils.isNotEmpty(item.busList)) {
                        ll_lookbuss.setVisibility(View.VISIBLE);
                    } else {
                        ll_lookbuss.setVisibility(View.GONE);
                    }
                } else {
                    ll_lookbuss.setVisibility(View.GONE);
                }
                tv_name.setText(item.patientInfo.getPatientName());
                // Sex code "1" shows 男; any other value, including null, shows 女.
                tv_sex.setText("1".equals(item.patientInfo.getPatientSex()) ? "男" : "女");
                Date date = DateUtils.parseDateAuto(item.patientInfo.getBirthday());
                Calendar birday = Calendar.getInstance();
                birday.setTime(date);

                Calendar tagetNow = Calendar.getInstance();
                int birthYear = birday.get(Calendar.YEAR);
                int nowYear = tagetNow.get(Calendar.YEAR);
                int birthDay = birday.get(Calendar.DAY_OF_YEAR);
                int nowDay = tagetNow.get(Calendar.DAY_OF_YEAR);
                // 出生日期早于今天时才显示年龄
                boolean biggerThanOneYear = ((birthYear < nowYear) || (birthYear == nowYear && birthDay < nowDay));

                // Year is compared first, then day of year: a birth on today's date gives birthDay
                // == nowDay, so the age stays blank, while a birth on day 10 of last year gives
                // birthYear < nowYear, so the computed age is shown.
                if (biggerThanOneYear) {
                    tv_age.setText(DateUtils.calculateAge(date) + "岁");
                } else {
                    tv_age.setText("");
                }
                if (item.patientInfo.relationDate != null) {
                    tv_followDate.setVisibility(View.VISIBLE);
                    tv_followDate.setText("来源：" + DateUtils.formatDate(item.patientInfo.relationDate));
                } else {
                    tv_followDate.setVisibility(View.GONE);
                }
                // Obtain type 2 shows the QR marker and 1 hides it; any other value leaves the
                // recycled view's previous visibility in place.
                if (item.patientInfo.getObtainType() == 2) {
                    tv_QrFollow.setVisibility(View.VISIBLE);
                } else if (item.patientInfo.getObtainType() == 1) {
                    tv_QrFollow.setVisibility(View.GONE);
                }
                // With a relation date, list visibility and the toggle's label and arrow follow
                // the stored isOpen flag, so an expanded row stays expanded after rebinding; the
                // inner adapter is rebuilt only when there is business data.
                if (concernItems.get(position).patientInfo.relationDate != null) {
                    rv.setVisibility(item.isOpen ? View.VISIBLE : View.GONE);
                    tv_follow.setText(item.isOpen ? "收起" : "查看业务往来");
                    tv_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.isOpen ? R.drawable.ic_collapse_small_holo_light : R.drawable.ic_expand_small_holo_light, 0);
                    if (CollectionUtils.isNotEmpty(item.busList)) {
                        LinearLayoutManager convenientLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                        rv.setLayoutManager(convenientLayoutManager);
                        // addItemDecoration adds to any existing decorations, so a tag on the
                        // RecyclerView marks it as decorated and keeps a recycled row from gaining
                        // another divider on each bind.
                        if (rv.getTag(R.id.rv) == null) {
                            rv.addItemDecoration(new DividerDecoration(activity, LinearLayoutManager.VERTICAL));
                            rv.setTag(R.id.rv, Boolean.TRUE);
                        }
                        rv.setItemAnimator(new DefaultItemAnimator());
                        rv.setAdapter(new MyPatientMaybeKnowAdapter2(item.busList, R.layout.ngr_patient_item_follow_buss_appoint));
                    }
                }
                // Without a relation date there is no toggle, so the business list shows whenever
                // it has entries and is hidden otherwise.
                if (item.patientInfo.relationDate == null) {
                    if (CollectionUtils.isNotEmpty(item.busList)) {
                        rv.setVisibility(View.VISIBLE);
                        LinearLayoutManager convenientLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                        rv.setLayoutManager(convenientLayoutManager);
                        if (rv.getTag(R.id.rv) == null) {
                            rv.addItemDecoration(new DividerDecoration(activity, LinearLayoutManager.VERTICAL));
                            rv.setTag(R.id.rv, Boolean.TRUE);
                        }
                        rv.setItemAnimator(new DefaultItemAnimator());
                        rv.setAdapter(new MyPatientMaybeKnowAdapter2(item.busList, R.layout.ngr_patient_item_follow_buss_appoint));
                    } else {
                        rv.setVisibility(View.GONE);
                    }

                }
                // The click handler below changes this text and hides the button, so the layout's
                // original text is cached in a tag on first bind and restored, along with
                // visibility, each time the view is reused.
                if (tv_guanzhu.getTag(R.id.tv_guanzhu) == null) {
                    tv_guanzhu.setTag(R.id.tv_guanzhu, tv_guanzhu.getText());
                }
                tv_guanzhu.setText((CharSequence) tv_guanzhu.getTag(R.id.tv_guanzhu));
                ll_guanzhu.setVisibility(View.VISIBLE);
                // The follow button follows this patient; a click elsewhere on the row opens the
                // "/emr/main" route with this patient.
                ll_guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView) v.findViewById(R.id.tv_guanzhu)).setText("已关注");
                        v.setVisibility(View.GONE);
                        // When the relation flag is set only the label and visibility change;
                        // otherwise the host activity must be a PatientMaybeKnowActivity, which
                        // receives the patient to choose tags for.
                        if (item.patientInfo.getRelationFlag()) {
                        } else {
                            ((PatientMaybeKnowActivity) activity).chooseTags(item.patientInfo);
                        }
                    }
                });
                ViewFinder.findCachedView(convertView, R.id.list_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The patient info travels as a Serializable extra under the key
                        // "patient".
                        ARouter.getInstance().build("/emr/main")
                                .withSerializable("patient", item.patientInfo)
                                .navigation(activity);
                    }
                });
                //展开或收起业务往来列表
                ViewFinder.findCachedView(convertView, R.id.ll_lookbuss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flipping isOpen on the model instead of only the view lets the next bind
                        // of this position restore the same state; the captured convertView and
                        // position are those of the bind that set this listener.
                        concernItems.get(position).isOpen = !concernItems.get(position).isOpen;
                        ViewFinder.findCachedView(convertView, R.id.rv).setVisibility(concernItems.get(position).isOpen ? View.VISIBLE : View.GONE);
                        TextView followText = (TextView) convertView.findViewById(R.id.tv_follow);
                        if (concernItems.get(position).isOpen) {
                            followText.setText("收起");
                            followText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_collapse_small_holo_light, 0);
                        } else {
                            followText.setText("查看业务往来");
                            followText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_expand_small_holo_light, 0);
                        }
                    }
                });
                break;
        }
        return null;
    }

    /**
     * Tags matching either header string resource give type 0; every other row is type 1, whether
     * or not its patientInfo is null. Each item's tag must be non-null, since equals is called on
     * it.
     */
    @Override
    public int getItemViewType(int position) {
        if (concernItems.get(position).tag.equals(activity.getString(R.string.ngr_patient_follow_me))) {
            return 0;
        } else if (concernItems.get(position).tag.equals(activity.getString(R.string.ngr_patient_has_buss))) {
            return 0;
        } else if (concernItems.get(position).patientInfo == null) {
            return 1;
        } else
        {

            return 1;
        }
    }

    /**
     * Only the first position is pinned.
     */
    @Override
    public boolean isSticky(int position) {
        return position == 0;
    }


}
