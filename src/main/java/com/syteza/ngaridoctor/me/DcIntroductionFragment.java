/*
 * Shows a doctor's introduction card with a photo, name, title, profession, organization, a mark
 * with a rating bar and a group area, all looked up in a fixed layout when the view is created.
 * init reads a DcIntroductionParam that supplies a layout id. A tap handled in onClick passes the
 * held doctor and group list to DoctorDetailActivity.start.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.hyphenate.easeui.R;

import eh.entity.base.Doctor;

import java.util.List;

public class DcIntroductionFragment extends SysFragment {

    private View rootView;

    private CircleImageView photo;
    private TextView nameView, titleView, professionView, organView;

    private TextView markView;
    private SimpleRatingBar markRatingBar;
    private LinearLayout groupLayout;
    private Doctor doctor;
    private List groups;

    /**
     * Carries only what the base parameter class holds; init reads just its layout id.
     */
    public static class DcIntroductionParam extends SysFragmentParam {

        private static final long serialVersionUID = -794082040425441530L;
    }

    @Override
    protected void init(Object obj) {
        // The cast assumes the caller passed a DcIntroductionParam; any other type throws
        // ClassCastException.
        final DcIntroductionParam param = (DcIntroductionParam) obj;
        layoutId = param.getLayoutId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The photo id comes from the easeui R class and the other ids from the zlys R class; an
        // id missing from the inflated layout leaves its field null.
        photo = (CircleImageView) rootView.findViewById(R.id.photo);
        nameView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.name);
        titleView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.title);
        professionView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.profession);
        organView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.organ);
        markView = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.tv_mark);
        markRatingBar = (SimpleRatingBar) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.rb_mark);
        groupLayout = (LinearLayout) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.group);

        // Registers the whole root view with the base class's setClickableItems; onClick below
        // does not check which view was tapped.
        setClickableItems(new View[]{rootView});

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Nothing opens while doctor is null; otherwise doctor and groups go to
        // DoctorDetailActivity.start, which puts them into Intent extras.
        if (doctor != null) {
            DoctorDetailActivity.start(mActivity, doctor, groups);
        }
    }

    @Override
    public int getLayoutResource() {
        return com.syteza.ngaridoctor.zlys.R.layout.fragment_doctor_introduction;
    }

}
