/*
 * Fills the rankingInfo field of a DoctorHompageFragment from its arguments. inject gets ARouter's
 * SerializationService, reads the JSON string stored under "mRankingInfo" and parses it into a
 * RankingInfo.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.util.Log;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;

public class DoctorHompageFragment$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        DoctorHompageFragment substitute = (DoctorHompageFragment) target;
        // Without a registered SerializationService the field is not assigned and only an error is
        // logged, so rankingInfo keeps its previous value.
        if (null != serializationService) {
            substitute.rankingInfo = serializationService.json2Object(substitute.getArguments().getString("mRankingInfo"), RankingInfo.class);
        } else {
            Log.e("ARouter::", "You want automatic inject the field 'mRankingInfo' in class 'DoctorHompageFragment' , then you should implement 'SerializationService' to support object auto inject!");
        }
    }
}
