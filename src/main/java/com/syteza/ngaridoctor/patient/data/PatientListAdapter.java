/*
 * Shows patients as list rows with an avatar or checkbox, name, type, sign-up state, age, sex and
 * tags. getView inflates or reuses a row through PatientViewHolder and rebinds every field from
 * the Patient at that position. selectMode comes from the constructor or the setter and swaps the
 * avatar for a checkbox whose state comes from the patient. While selectMode is set, openPatient
 * does nothing. Otherwise it opens the patient info screen by mpiId. setPatients swaps the backing
 * list that every lookup reads.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.List;

public class PatientListAdapter extends BaseAdapterCompat {
    private Activity activity;
    private List<Patient> patients;
    private LayoutInflater inflater;
    /**
     * When true, rows show a checkbox instead of the avatar and openPatient ignores taps; it takes
     * effect for each row on its next bind.
     */
    private boolean selectMode;
    /**
     * Read only in getView. While it is true, every checkbox uses the normal drawable. When it is
     * false, patients with haveUnfinishedFollow get the gray one.
     */
    private boolean showUnfinishedGray = true;

    public boolean getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * 非选择模式的PatientListAdapter
     */
    public PatientListAdapter(Activity activity, List<Patient> patients) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.patients = patients;
    }

    /**
     * 选择模式的PatientListAdapter
     */
    public PatientListAdapter(Activity activity, List<Patient> patients, boolean selectMode) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.patients = patients;
        this.selectMode = selectMode;
    }

    /**
     * Replaces the list reference; getCount, getItem, getView and openPatient all read the new
     * list from then on.
     */
    public void setPatients(List<Patient> patients) {
        this.patients = patients;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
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
     * Holds one row's child views in the row's tag, so a recycled row is rebound without
     * findViewById.
     */
    public class PatientViewHolder {
        public ImageView patientImage;
        public TextView nameText;
        public TextView typeText;
        public TextView remainTimeText;
        public ImageView sexImage;
        public LinearLayout sexBackground;
        public TextView ageText;
        public TagFlowLayout tagLayout;
        public LinearLayout itemLayout;
        public TextView signText, selfText;
        public CheckBox checkBox;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 用于记录每个item布局
        View view = null;
        // 用于优化item布局内个控件
        PatientViewHolder viewHolder = null;
        // Any exception while inflating or binding is rethrown, so no partly filled row or null
        // view is returned.
        try {
            // 如果缓存convertView为空，则重新创建并进行初始化
            if (convertView == null) {
                // 重新创建时，创建缓存类
                viewHolder = new PatientViewHolder();
                // 重新创建并初始化view
                view = inflater.inflate(R.layout.ngr_patient_item_allpatient, null);
                // 相关控件初始化
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.chbox);
                viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.llitem);
                viewHolder.sexBackground = (LinearLayout) view.findViewById(R.id.llsexbackground);
                viewHolder.patientImage = (ImageView) view.findViewById(R.id.imgPatient);
                viewHolder.nameText = (TextView) view.findViewById(R.id.lblpatientname);
                viewHolder.typeText = (TextView) view.findViewById(R.id.lblpatientType);
                viewHolder.remainTimeText = (TextView) view.findViewById(R.id.lblremaintime);
                viewHolder.sexImage = (ImageView) view.findViewById(R.id.imgsex);
                viewHolder.ageText = (TextView) view.findViewById(R.id.lblage);
                viewHolder.tagLayout = (TagFlowLayout) view.findViewById(R.id.lltag);
                viewHolder.signText = (TextView) view.findViewById(R.id.lblsign);
                viewHolder.selfText = (TextView) view.findViewById(R.id.tv_self);
                // 将缓存类与view进行绑定
                view.setTag(viewHolder);

            } else {
                // 复用view
                view = convertView;
                // 将缓存类取出使用
                viewHolder = (PatientViewHolder) view.getTag();
            }
            //获取患者数据
            Patient patient = patients.get(position);
            String patientId = patient.getMpiId();
            String patientName = patient.getPatientName();
            patient.getPatientType();
            String remaintime = patient.getRemainDates();
            String sex = patient.getPatientSex();
            boolean hassign = patient.getSignFlag();
            String patienttypedesc = patient.getPatientTypeText();
            // isOwn shows the tv_self marker. Both branches set the visibility because a reused
            // row may still show the last patient's state.
            if (patient.isOwn) {
                viewHolder.selfText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selfText.setVisibility(View.GONE);
            }
            //选择患者模式
            if (selectMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.patientImage.setVisibility(View.GONE);
                // The check state is taken from the patient item, not from the checkbox, so a
                // recycled row shows the state of the patient it now holds.
                if (patient.isIschecked()) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
                //关注流程未完成并且不显示未完成的
                if (showUnfinishedGray ||!patient.haveUnfinishedFollow) {
                    viewHolder.checkBox.setButtonDrawable(R.drawable.ngr_patient_checkbox);
                } else {
                    viewHolder.checkBox.setButtonDrawable(R.drawable.ngr_patient_checkboxgray);
                }
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.patientImage.setVisibility(View.VISIBLE);
            }

            //设置签约 待签约关注信息
            if (hassign) {
                viewHolder.signText.setVisibility(View.VISIBLE);
                viewHolder.remainTimeText.setText(patient.getRemainDates());
                viewHolder.remainTimeText.setVisibility(View.VISIBLE);
                //设置签约剩余天数显示颜色
                if (!StringUtils.isEmpty(remaintime)) {
                    if (remaintime.contains(activity.getString(R.string.ngr_patient_tian))) {
                        viewHolder.remainTimeText.setTextColor(activity.getResources().getColor(R.color.red));
                    } else {
                        viewHolder.remainTimeText.setTextColor(activity.getResources().getColor(R.color.ngr_textColorSecondary));
                    }
                }
            } else {
                viewHolder.signText.setVisibility(View.GONE);
                viewHolder.remainTimeText.setVisibility(View.GONE);
            }
            //日期解析计算年龄
            String age = "";
            // A null birthday or one not in yyyy-MM-dd form throws here and is only logged,
            // leaving age as "". A birthday such as "1980-05-12" parses, and calculateAge gives
            // the text shown.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                age = DateUtils.calculateAge(sdf.parse(patient.getBirthday()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // INVISIBLE keeps the age view's space in the row, unlike GONE.
            if (StringUtils.isEmpty(age)) {
                viewHolder.ageText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.ageText.setVisibility(View.VISIBLE);
                viewHolder.ageText.setText(age);
            }

            String photo = patient.getPhoto();
            viewHolder.nameText.setText(patientName);
            viewHolder.typeText.setText(patienttypedesc);
            //设置性别显示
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
            //判断性别和年龄的显示（都没有则不显示）
            if (StringUtils.isEmpty(age) && StringUtils.isEmpty(sex)) {
                viewHolder.sexBackground.setVisibility(View.GONE);
                viewHolder.tagLayout.setMarginLeftDistance(0);
            } else {
                viewHolder.sexBackground.setVisibility(View.VISIBLE);
            }
            //动态加载标签--优先显示 备注标签 否则取关系标签
            List<String> patientLabels = patient.getLabelNames();//备注标签
            List<RelationLabel> relationLabels = patient.getLabels();
            if (patientLabels != null && patientLabels.size() != 0) {
                PublicTagView.showBlueLineTags(viewHolder.tagLayout, patientLabels);
            } else if (relationLabels != null && relationLabels.size() != 0) {
                PublicTagView.showLabels(viewHolder.tagLayout, relationLabels);
            } else {
                viewHolder.tagLayout.removeAllViews();
            }
            // The avatar is loaded for every row, even when select mode has hidden the image view.
            PatientAvatarLoader.loadPatientAvatar(this.activity, patient, viewHolder.patientImage);
        } catch (Exception e) {
            // 出现异常时向上抛出
            throw new RuntimeException(e);
        }
        return view;
    }


    @Override
    public void onClick(View v) {
        // Reads the position from the R.id.tag_position tag. Only a click on the llitem view opens
        // the patient.
        int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        if (v.getId() == R.id.llitem) {
            openPatient(position);
        }
    }

    /**
     * Returns at once in select mode, so tapping a row while picking patients does not open the
     * info screen. Otherwise it starts the patient info screen with this patient's mpiId.
     */
    public void openPatient(int position) {
        if (selectMode) {
            return;
        }
        Patient patient = this.patients.get(position);
        PatientAvatarLoader.startPatientInfo(this.activity, patient.getMpiId(), false);

    }


}
