/*
 * Declares three in-hospital transfer calls as Retrofit methods. All three post to the same
 * relative path "*.jsonRequest", so the serviceId and method pair named in @NgariJsonPost is what
 * tells them apart. The two queries share one parameter list (organ, doctor, page number, page
 * size, mpiId) and both return a MainListModel.
 */
package com.syteza.ngaridoctor.hospitalappointment.http;

import com.syteza.ngaridoctor.hospitalappointment.http.response.MainListModel;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface InhospTransferApi {
    /**
     * 住院转诊查询
     */
    @NgariJsonPost(serviceId = "ts.transferService", method = "queryInhospListWithMpiId")
    @POST("*.jsonRequest")
    Observable<MainListModel> queryInhospListWithMpiId(@ArrayItem int organId, @ArrayItem int doctorId, @ArrayItem int pageNum
            , @ArrayItem int pageSize, @ArrayItem String mpiId);

    /**
     * 住院申请查询
     */
    @NgariJsonPost(serviceId = "ts.transferService", method = "queryRequestInhospListWithMpiId")
    @POST("*.jsonRequest")
    Observable<MainListModel> queryRequestInhospListWithMpiId(@ArrayItem int organId, @ArrayItem int doctorId, @ArrayItem int pageNum
            , @ArrayItem int pageSize, @ArrayItem String mpiId);

    /**
     * Unlike the two queries above, this goes to a different serviceId and answers with a single
     * Boolean for one inhospTransferId.
     */
    @NgariJsonPost(serviceId = "eh.inhospAppointTransferService", method = "canTransfer")
    @POST("*.jsonRequest")
    Observable<Boolean> canTransfer(@ArrayItem int inhospTransferId);
}
