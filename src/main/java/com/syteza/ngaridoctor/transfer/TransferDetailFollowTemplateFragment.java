/*
 * Shows a follow-up template's title and, when tapped, opens the template detail screen through
 * ARouter with the id and title. The owner must call setTemplateTitle and setTemplateId before
 * initView runs, because the title is read only there and taps are ignored while the id is null.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.resources.R;

/**转诊跟进模板Fragment*/
public class TransferDetailFollowTemplateFragment extends SysFragment {
    private String templateTitle;
    private TextView templateText;
    /**
     * Boxed so that null means no template has been set yet.
     */
    private Integer templateId;

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_appoint_fragment_trans_detail_follow_templete;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        templateText = (TextView) mRootView.findViewById(R.id.tv_follow_template);

        if (!StringUtils.isEmpty(templateTitle)) {
            templateText.setText(templateTitle);
        }
        // 模板
        findViewById(R.id.ll_template_wrap).setOnClickListener(this.mNoDoubleClickListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_template_wrap) {
            if (templateId == null) {
                return;
            }
            // 查看随访模板
            ARouter.getInstance()
                    .build("/patient/followtemplatedetail")
                    .withBoolean("isJustForShow", true)
                    .withInt("templateId", templateId.intValue())
                    .withString("templateTitle", this.templateTitle)
                    .navigation(getActivity());
        }

    }

    public void setTemplateTitle(String title) {
        templateTitle = title;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }
}
