/*
 * Shows a doctor's introduction: avatar, name, department and organization, and a domain text that
 * collapses to two lines. It also offers appointment, transfer and consultation entries, whose
 * availability comes from the doctor and from a consult-settings request. onCreate binds the
 * views, runs loadDoctorInfo (which fills the texts and fires loadConsultSet), and subscribes to
 * appoint-source events until destroy. Each entry tap records currentAction and routes through
 * ARouter; a later appoint-source event with currentAction 1 is routed on to appointment
 * submission. The domain text's collapse state lives in two view tags: init_key marks that the
 * first collapse has run, and show_key records whether the full text is shown.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.http.request.GetCurrentSetRequest;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.zlys.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;

import java.io.Serializable;

@Route(path = "/user/doctorintroduce2")
public class DoctorIntroduce2Activity extends SysFragmentActivity {
    private Doctor doctor;
    private ConsultSet consultSet;
    /**
     * 0 means no entry tapped yet; 1 is appointment, 2 transfer and 3 consultation, set in onClick
     * and read by onAppointSourceEvent.
     */
    private int currentAction = 0;
    /**
     * The full domain text, kept so toggleExpand can restore it after collapseText has cut the
     * view's text.
     */
    private String domain;
    //UI
    private ImageView photo, arrowIndicator;
    private TextView nameView, depView, goodAtView;

    private TextView appointHint, transferHint, consultationHint;
    private ImageView appointArrow, transferArrow, consultationArrow;

    /**
     * Puts the doctor under the "doctor" key that resloveIntent reads.
     */
    public static void start(Context context, Doctor doctor) {
        Intent intent = new Intent(context, DoctorIntroduce2Activity.class);
        intent.putExtra("doctor", doctor);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewWithHintActionBar(R.layout.activity_doctor_introduce2);
        mHintView.getActionBar().setTitle(this.getResources().getString
                (R.string.doctor_details));
        photo = (ImageView) this.findViewById(com.hyphenate.easeui.R.id.photo);
        arrowIndicator = (ImageView) this.findViewById(R.id.arrow_indicator);
        nameView = (TextView) this.findViewById(R.id.name);
        depView = (TextView) this.findViewById(R.id.dep);
        goodAtView = (TextView)  findViewById(R.id.goodat);

        // Both tags start false and are cast to boolean by the layout listener and toggleExpand,
        // so they must be set before any layout pass.
        goodAtView.setTag(com.hyphenate.easeui.R.id.init_key,false);
        goodAtView.setTag(com.hyphenate.easeui.R.id.show_key,false);

        appointHint = (TextView) this.findViewById(R.id.hint_appoint);
        transferHint = (TextView) this.findViewById(R.id.hint_transfer);
        consultationHint = (TextView) this.findViewById(R.id.hint_consultation);

        appointArrow = (ImageView) this.findViewById(R.id.arrow_appoint);
        transferArrow = (ImageView) this.findViewById(R.id.arrow_transfer);
        consultationArrow = (ImageView) this.findViewById(R.id.arrow_consultation);

        // The arrow indicator is clickable so the domain text can be expanded and collapsed.
        setClickableItems(new int[]{ R.id.ll_appointment, R.id.ll_transfer, R.id.ll_consultation,R.id.arrow_indicator });
        // Uses the doctor field that resloveIntent fills from the Intent; loadDoctorInfo reads it
        // without a null check.
        loadDoctorInfo();
        // The subscription is bound to the DESTROY lifecycle event, so it ends with the activity.
        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent appointSourceEvent) {
                DoctorIntroduce2Activity.this.onAppointSourceEvent(appointSourceEvent);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Forwards the event only when the last tapped entry was appointment (1), passing this class
     * name as the activity to clear back to.
     */
    public void onAppointSourceEvent(AppointSourceEvent event) {
        //获取到预约源事件
        if (currentAction == 1) //预约
            ARouter.getInstance().build("/appoint/appointsubmit").withString("clearTopAcitivity",
                    DoctorIntroduce2Activity.class.getName()).withSerializable("KEY_DATA_SERIALIZABLE", event).navigation(this);
        else if (currentAction == 2) //转诊
        {

        }
    }


    @Override
    public void handle(View view, Object data) {
        if (view != null && view.getId() == com.hyphenate.easeui.R.id.left) {
            super.finish();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        doctor = (Doctor) intent.getSerializableExtra("doctor");
    }

    private void loadConsultSet() {
        // Requests this doctor's current settings; a loading dialog covers the call, and both
        // callbacks dismiss it.
        GetCurrentSetRequest request = new GetCurrentSetRequest();
        request.doctorId = doctor.doctorId;
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                // Stored so onClick can check transfer and consultation status; it stays null
                // until a request succeeds.
                consultSet = (ConsultSet) response;
                // Status 1 shows the arrow and hides the hint, and any other value does the
                // reverse; the meet-clinic status below and haveAppoint in loadDoctorInfo follow
                // the same pattern.
                if (consultSet.getTransferStatus() == 1) {
                    transferHint.setVisibility(View.GONE);
                    transferArrow.setVisibility(View.VISIBLE);
                } else {
                    transferHint.setVisibility(View.VISIBLE);
                    transferArrow.setVisibility(View.GONE);
                }
                if (consultSet.getMeetClinicStatus() == 1) {
                    consultationHint.setVisibility(View.GONE);
                    consultationArrow.setVisibility(View.VISIBLE);
                } else {
                    consultationHint.setVisibility(View.VISIBLE);
                    consultationArrow.setVisibility(View.GONE);

                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int status, String message) {
                // On failure consultSet keeps its previous value, so if it was null, transfer and
                // consultation taps do nothing.
                LoadingDialog.dismiss();
            }
        });
    }

    private void loadDoctorInfo() {
        String name = doctor.getName();
        String profession = doctor.organProfessionText;
        String organ = doctor.getOrganText();
        if (doctor.haveAppoint == 1) {
            appointHint.setVisibility(View.GONE);
            appointArrow.setVisibility(View.VISIBLE);
        } else {
            appointHint.setVisibility(View.VISIBLE);
            appointArrow.setVisibility(View.GONE);
        }
        // Fired before the texts are filled; its result arrives later through the callbacks.
        loadConsultSet();
        nameView.setText(name);
        // Profession and organization are joined by two spaces.
        depView.setText(profession + "  " + organ);
        DoctorUtils.displayAvatar(doctor, photo, true);
        // An empty domain hides the text and leaves the domain field null.
        if (StringUtils.isEmpty(doctor.getDomain()))
            goodAtView.setVisibility(View.GONE);
        else {
            goodAtView.setVisibility(View.VISIBLE);
            domain =doctor.getDomain();
            goodAtView.setText(domain);
        }
        // Registered after the text is set, so the first layout pass measures the full domain.
        watchLineCount(goodAtView);

    }

    /**
     * 观察文本行数
     *
     * @param textView
     */
    private void watchLineCount(final TextView textView) {
        // Runs on every global layout; the init_key tag lets only the first run collapse the text.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(!(boolean) textView.getTag(com.hyphenate.easeui.R.id.init_key)) {
                    collapseText(textView,arrowIndicator);
                    textView.setTag(com.hyphenate.easeui.R.id.init_key,true);
                }
            }
        });
    }

    /**
     * 修剪文本
     *
     * @param textView
     * @param indicator
     */
    private void collapseText(TextView textView, ImageView indicator) {
        // Only text longer than two lines is cut; shorter text and the indicator are left
        // unchanged.
        if (textView.getLineCount() > 2) {
            // The index just past the last character of the second line (line index 1).
            int secondLineEndIndex = textView.getLayout().getLineEnd(1);
            // Takes the last two characters of line two; each non-Chinese one adds one more
            // character to cut, making room for the ellipsis.
            char[] toDel = textView.getText().toString().subSequence(secondLineEndIndex - 2, secondLineEndIndex).toString().toCharArray();
            int deltaLen = 2;
            for (char c : toDel) {
                if (!SystemUtils.isChineseChar(c))
                    deltaLen++;
            }
            // For example, if line two ends at 40 with two Chinese characters, deltaLen is 2 and
            // 38 characters plus "..." are kept; with two non-Chinese characters, deltaLen is 4
            // and 36 are kept. Math.max keeps the end from going below 0.
            CharSequence newValue = textView.getText().toString().subSequence(0, Math.max(0, secondLineEndIndex - deltaLen)) + "...";
            textView.setText(newValue);
            indicator.setVisibility(View.VISIBLE);
            indicator.setImageResource(R.drawable.icon_down_arrow);

        }
    }

    /**
     * 展开/收起文本内容
     *
     * @param textView
     * @param basicText
     * @param indicator
     */
    private void toggleExpand(TextView textView, String basicText, ImageView indicator) {
        // show_key false means the text is collapsed; the tag is flipped after either branch.
        Boolean showAll = (Boolean) textView.getTag(com.hyphenate.easeui.R.id.show_key);
        if (!showAll) {
            // Restores the full text kept in domain and points the arrow up.
            textView.setText(basicText);
            indicator.setVisibility(View.VISIBLE);
            indicator.setImageResource(R.drawable.icon_up_arrow);
        } else {
            // Collapsing again reuses collapseText, which measures the line count of the text
            // currently laid out.
            collapseText(textView,indicator);
        }
        textView.setTag(com.hyphenate.easeui.R.id.show_key,!showAll);

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.ll_appointment: {
                // Only when haveAppoint is 1 does it record action 1 and open source selection,
                // passing the doctor and the value 4 under KEY_DATA_INTEGER.
                if (doctor.haveAppoint == 1) {
                    currentAction = 1;
                    ARouter.getInstance().build("/select/appointsource").withSerializable("KEY_DATA_SERIALIZABLE", doctor).withSerializable("KEY_DATA_INTEGER", 4).navigation(getActivity());
                }
            }
            break;
            case R.id.ll_transfer: {
                // the consult settings may not have loaded yet
                if (consultSet != null && consultSet.getTransferStatus() == 1) {
                    // Records action 2 before routing to transfer date selection, passing this
                    // class name as the activity to clear back to.
                    currentAction = 2;
                    ARouter.getInstance().build("/transfer/choosetransferdate").withSerializable("doctor", doctor).withString("clearTopClassName", DoctorIntroduce2Activity.class.getName()).navigation(this);
                }
            }
            break;
            case R.id.ll_consultation: {
                if (consultSet != null && consultSet.getMeetClinicStatus() == 1) {
                    // Records action 3 and opens the consultation request with the doctor.
                    currentAction = 3;
                    ARouter.getInstance().build("/consult/request").withSerializable("doctor",doctor).navigation(this);
                }
            }
            break;
            case R.id.arrow_indicator:{
                // Switches between the full domain text and its two-line form.
                toggleExpand(goodAtView,domain,arrowIndicator);
            }
            break;
        }
    }

}
