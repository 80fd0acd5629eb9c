/*
 * Renders department patients as list rows and lets the doctor follow a patient from a row.
 * getView inflates or reuses a row, caches its child views in DepartmentPatientViewHolder, and
 * stores the row position on the follow label, whose click listener is the adapter itself. onClick
 * reads that position back. For a patient not yet followed, it sends an add-relation request on an
 * IO thread, then on the main thread posts DepartmentOutPatientFragment.RefreshEvent. viewMode is
 * fixed at construction and picks which date each row shows.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.emr.ElectronicMedicalRecordActivity;
import com.syteza.ngaridoctor.patient.DepartmentOutPatientFragment;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.ytjojo.http.ApiClient;

import com.ypy.eventbus.EventBus;

import eh.entity.mpi.DepartmentPatient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * des:科室患者列表适配器
 */

public class DepartmentPatientAdapter extends BaseAdapterCompat implements View.OnClickListener {
    /**
     * Host activity, used for inflating rows, reading colors, showing the toast and launching the
     * medical record screen.
     */
    private Activity activity;
    private List<DepartmentPatient> patients;
    private LayoutInflater inflater;
    /**
     * 1 shows inHospDate in each row; any other value passed to the constructor shows endHospDate.
     */
    private int viewMode =1;


    public DepartmentPatientAdapter(Activity activity, List<DepartmentPatient> patients, int viewMode) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.patients = patients;
        this.viewMode= viewMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return patients == null ? 0 : patients.size();
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one row's child views in the row's tag, so a reused row skips the findViewById
     * lookups.
     */
    public class DepartmentPatientViewHolder {
        public TextView concernedText;
        public TextView nameText;
        public TextView timeText;
        public TextView bedNumberText;
        public TextView ageText;
        public ImageView sexImage;
        public LinearLayout sexBackground;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 用于记录每个item布局
        View view = null;
        // 用于优化item布局内个控件
        DepartmentPatientViewHolder viewHolder = null;
        try {
            // 如果缓存convertView为空，则重新创建并进行初始化
            if (convertView == null) {
                // 重新创建时，创建缓存类
                viewHolder = new DepartmentPatientViewHolder();
                // 重新创建并初始化view
                view = inflater.inflate(R.layout.ngr_patient_item_departmentpatient, null);
                // 相关控件初始化
                viewHolder.concernedText = (TextView) view.findViewById(R.id.tv_concerned);
                viewHolder.nameText = (TextView) view.findViewById(R.id.lblpatientname);
                viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.ageText = (TextView) view.findViewById(R.id.lblage);
                viewHolder.bedNumberText = (TextView) view.findViewById(R.id.tv_bednumber);
                viewHolder.sexImage = (ImageView) view.findViewById(R.id.imgsex);
                viewHolder.sexBackground = (LinearLayout) view.findViewById(R.id.llsexbackground);


                // 将缓存类与view进行绑定
                view.setTag(viewHolder);

            } else {
                // 复用view
                view = convertView;
                // 将缓存类取出使用
                viewHolder = (DepartmentPatientViewHolder) view.getTag();
            }
            //获取患者数据
            DepartmentPatient patient = patients.get(position);
            // The position is rewritten on every bind because a recycled view may now show a
            // different patient; onClick reads this tag to find the item.
            viewHolder.concernedText.setTag(R.id.tag_position, position);
            viewHolder.concernedText.setOnClickListener(this);
            viewHolder.nameText.setText(patient.patientName);
            if (viewMode == 1) {
                viewHolder.timeText.setText(patient.inHospDate);
            } else {
                viewHolder.timeText.setText(patient.endHospDate);
            }
            viewHolder.ageText.setText(patient.age + "");
            viewHolder.bedNumberText.setText("床号:" + patient.bedNumber);
            //设置性别显示
            String sex = patient.patientSex;
            // An empty sex hides the icon and uses the gray tag background. "1" gets the male icon
            // and background, and any other non-empty value gets the female ones.
            if (StringUtils.isEmpty(sex)) {
                viewHolder.sexImage.setVisibility(View.GONE);
                viewHolder.sexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrogray_age);
            } else {
                viewHolder.sexImage.setVisibility(View.VISIBLE);
                if ("1".equals(sex)) {//男
                    viewHolder.sexImage.setBackgroundResource(R.drawable.ngr_patient_genderboy);
                    viewHolder.sexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrosex);
                } else {
                    viewHolder.sexImage.setBackgroundResource(R.drawable.ngr_patient_gendergirl);
                    viewHolder.sexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrofemale);
                }
            }
            // Both branches set background, text and text color, so a recycled row never keeps the
            // previous patient's follow style.
            if (patient.relationFlag) {
                viewHolder.concernedText.setBackgroundColor(activity.getResources().getColor(R.color.white));
                viewHolder.concernedText.setText("已关注");
                viewHolder.concernedText.setTextColor(activity.getResources().getColor(R.color.ngr_colorPrimary));
            } else {
                viewHolder.concernedText.setText("关注");
                viewHolder.concernedText.setBackgroundResource(R.drawable.ngr_patient_departmentpatient_corner_bg_blue);
                viewHolder.concernedText.setTextColor(activity.getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            // 出现异常时直接返回当前view
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the int boxed in getView; going through String.valueOf and parseInt turns
        // it back into the position.
        int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        DepartmentPatient patient = patients.get(position);
        // Writes idCard into certificate on the list item itself, before the item is sent in the
        // follow request.
        patient.certificate= patient.idCard;
        // Only the follow label starts a request; a click on any other view id opens the
        // electronic medical record for this patient.
        if (v.getId() == R.id.tv_concerned) {
            //添加关注
            if (!patient.relationFlag) {

                // The request is subscribed on an IO thread and observed on the main thread, so
                // the toast and the EventBus post run on the UI thread.
                ApiClient.getInstance().create(PatientHttpApi.class).addDepartmentPatientRelation(patient, AppSession
                        .doctorId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error posts the same refresh event as success, so the list reloads
                        // either way. The user is also told that the follow failed.
                        Toast.makeText(activity, "关注失败", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new DepartmentOutPatientFragment.RefreshEvent(true));
                    }

                    // Success posts the same RefreshEvent(true) as the error path but shows no
                    // toast; the response string is not read.
                    public void handleResult(String data) {
                        EventBus.getDefault().post(new DepartmentOutPatientFragment.RefreshEvent(true));
                    }
                });
            }
        } else {
            //跳转到电子病历
            ElectronicMedicalRecordActivity.launch(activity, patient);
        }

    }
}
