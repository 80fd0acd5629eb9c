package com.syteza.ngaridoctor.audit;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.transfer.TransferDetailActivity;

import eh.entity.mpi.TransferPatient;

/**
 * 转诊审核详情：与转诊详情页相同，只是拒绝时进入审核拒绝页（RefuseAuditActivity），
 * 拒绝成功后由该页重新打开本页。
 */
@Route(path = "/audit/auditdetail")
public class AuditDetailActivity extends TransferDetailActivity {

    /**
     * Takes the same extras as TransferDetailActivity.start; transferPatient may be an AuditList
     * row or null.
     */
    public static void start(Context context, int transferId, boolean isAppointDetail, String requestMpi,
                             TransferPatient transferPatient, int type, boolean isTeams, int transferType) {
        Intent intent = new Intent(context, AuditDetailActivity.class);
        intent.putExtra("transferid", transferId);
        intent.putExtra("isAppoitDetail", isAppointDetail);
        intent.putExtra("requestMpi", requestMpi);
        intent.putExtra("transferandpatient", transferPatient);
        intent.putExtra("type", type);
        intent.putExtra("isteams", isTeams);
        intent.putExtra("transfertype", transferType);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // A team transfer is ignored as on the detail page; any other refusal is an audit refusal.
        if (view.getId() == R.id.btn_refuse && !getIntent().getBooleanExtra("isteams", getIntent().getBooleanExtra("teams", false))
                && detailModel != null) {
            RefuseAuditActivity.start(this, detailModel);
            return;
        }
        super.onClick(view);
    }
}
