/*
 * Binds follow-up module rows, each built from a DatePatient. A row shows the module name and
 * member count, the stage text and progress bar, a reply or crisis tip icon, the patient's name
 * and an optional header block. The base adapter calls bindDataToView, which casts the item and
 * hands it to bindPatientView. The stored context is used to log a click event and, cast to
 * Activity, to open patient info, so it must be an Activity.
 */
package com.syteza.ngaridoctor.home.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.base.DatePatient;

import java.util.ArrayList;
import java.util.List;

public class MyPatientHomePatientAdapter extends BaseRecyclerViewAdapter {
    private Context context;//上下文对象

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position,  Object obj) {
        return bindPatientView(holder, position, (DatePatient) obj);
    }

    /**
     * @param context      上下文
     * @param requestPrice 数据集
     * @param layoutId     布局id
     */
    public MyPatientHomePatientAdapter(Context context, List<DatePatient> requestPrice, int layoutId) {
        super(requestPrice, layoutId);
        this.context = context;
    }

    public ArrayList<Integer> bindPatientView(VH holder, int position, final DatePatient model) {

        ImageView imageView = (ImageView) holder.findViewById(R.id.img_tag);
        TextView tv_number_count = (TextView) holder.findViewById(R.id.tv_number_count);
        // moduleCount is shown inside the count text; for example, 5 gives 共5人.
        tv_number_count.setText("共" + model.moduleCount + "人");
        ProgressBar progressBar = (ProgressBar) holder.findViewById(R.id.progressBar1);

        // 顶部一大段收否显示
        ImageView imageView1 = (ImageView) holder.findViewById(R.id.imgleft);
        LinearLayout llbtop = (LinearLayout) holder.findViewById(R.id.lltop);

        TextView tv_nametop = (TextView) holder.findViewById(R.id.tv_nametop);
        tv_nametop.setText(model.moduleName);
        TextView tv_content = (TextView) holder.findViewById(R.id.tv_content);
        TextView tv_jieduan = (TextView) holder.findViewById(R.id.tv_jieduan);
        tv_jieduan.setText("随访阶段 " + model.nowStage + "/" + model.allStage);
        try {
            // Integer percentage, e.g. nowStage "3", allStage "8" gives 300 / 8 = 37. Non-numeric
            // text is caught and leaves the bar at its previous value. An allStage of "0" throws
            // ArithmeticException, which is caught the same way.
            int num = Integer.parseInt(model.nowStage) * 100 / Integer.parseInt(model.allStage);
            progressBar.setProgress(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ArithmeticException e) {
            e.printStackTrace();
        }
        // The tip icon has three outcomes. A reply without a crisis shows icon_tip1, a reply with
        // a crisis shows icon_tip2, and no reply hides the icon. Each case sets visibility
        // explicitly, so a recycled view never keeps the previous row's icon.
        if (model.replyFlag && !model.crisisFlag) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.icon_tip1);

        }
        if (model.replyFlag && model.crisisFlag) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.icon_tip2);
        }
        if (!model.replyFlag) {
            imageView.setVisibility(View.GONE);

        }

        tv_content.setText(model.content);
        TextView tvPatient = (TextView) holder.findViewById(R.id.tvPatient);
        tvPatient.setText(model.name);
        // The listener captures this row's final model, so a tap logs the statistics event and
        // then opens the info page for that row's mpiId.
        tvPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventStatistics.logEvent(context, "NRD_Patient_ClickPatient");
                PatientAvatarLoader.startPatientInfo((Activity) context, model.mpiId, false);
            }
        });
        // showTopView controls the header block. When it is false, the left image keeps its space
        // (INVISIBLE) while the header collapses (GONE).
        if (model.showTopView) {
            imageView1.setVisibility(View.VISIBLE);
            llbtop.setVisibility(View.VISIBLE);

        } else {
            imageView1.setVisibility(View.INVISIBLE);

            llbtop.setVisibility(View.GONE);
        }
        return null;
    }
}
