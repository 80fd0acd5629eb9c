/*
 * Declares the check and lab remote calls as RxJava Observables, each posted to the same
 * "*.jsonRequest" path. The annotations on each method pick the remote service and method, and
 * each argument is marked @ArrayItem. With the Retrofit RxJava adapter nothing is sent until an
 * Observable is subscribed. The check calls take organ, class, body part and source ids, while the
 * lab calls submit, list, fetch and cancel lab records by id.
 */
package com.syteza.ngaridoctor.examine.api;

import com.syteza.ngaridoctor.http.model.CheckTestDetialBean;
import com.syteza.ngaridoctor.http.model.ExaminationTestItem;

import eh.entity.base.CheckClassBean;
import eh.entity.base.CheckPartBean;
import eh.entity.base.Organ;
import eh.entity.base.OrganCheckItem;
import eh.entity.base.OrganSource;
import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface CheckApi {
    /**
     * Takes organ, check type, body part and a request mode as plain values, and yields a single
     * OrganSource rather than a list.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.checkService", method = "findSourceList")
    Observable<OrganSource> findSourceList(@ArrayItem int organid, @ArrayItem String checkType, @ArrayItem String bodyPart, @ArrayItem int RequestMode);


    /**
     * Pairs a source id with a recipe id. The server's answer arrives as a raw String.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.checkSource", method = "lockCheckSource")
    Observable<String> lockCheckSource(@ArrayItem int sourceId, @ArrayItem int recipeId);


    /**
     * findOrgansCanAccreditForLab takes the same doctor id and accreditation type, but on the lab
     * record service.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.checkSource", method = "findOrgansCanAccredit")
    Observable<ArrayList<Organ>> findOrgansCanAccredit(@ArrayItem int doctorId, @ArrayItem String accreditationType);


    /**
     * Sends a whole Patient together with a doctor id and an organ id, and gets a Patient back.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.patientService", method = "getOrUpdatePatient")
    Observable<Patient> getOrUpdatePatient(@ArrayItem Patient patient, @ArrayItem int doctorId, @ArrayItem int organId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.checkService", method = "findOrganCheckClass")
    Observable<ArrayList<CheckClassBean>> findOrganCheckClasses(@ArrayItem int organid);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.checkService", method = "findBodyByCheckClass")
    Observable<ArrayList<CheckPartBean>> findBodyByCheckClass(@ArrayItem int checkClass);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.checkService", method = "findByOrganIdAndBodyCode")
    Observable<ArrayList<OrganCheckItem>> findCheckItemsByOrganAndBodyCode(@ArrayItem int organid, @ArrayItem String bodyCode);


    /**
     * Returns the same CheckClassBean type as findOrganCheckClasses, but from the lab class
     * service.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.labClassService", method = "findLabClassListByOrganId")
    Observable<ArrayList<CheckClassBean>> findLabClassListByOrganId(@ArrayItem int organid);

    /**
     * labClassId is a boxed Integer, unlike the other int ids, so callers may pass null here.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.labItemService", method = "findByOrganIdLabClassId")
    Observable<ArrayList<OrganCheckItem>> findCheckItemsByOrganAndLabClass(@ArrayItem int organid, @ArrayItem Integer labClassId);

    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.labRecordService", method = "findOrgansCanAccreditForLab")
    Observable<ArrayList<Organ>> findOrgansCanAccreditForLab(@ArrayItem int doctorId, @ArrayItem String accreditationType);

    /**
     * Sends the whole CheckTestDetialBean as one item and receives an Integer in reply.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.labRecordService", method = "submitLabRecord")
    Observable<Integer> submitLabRecord(@ArrayItem CheckTestDetialBean checkTestDetialBean);

    /**
     * Status, start and limit are all sent as given, so the server decides which records and how
     * many come back.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.labRecordService", method = "findLabRecordListByDoctorIdAndStatus")
    Observable<ArrayList<ExaminationTestItem>> findLabRecordsByDoctorAndStatus(@ArrayItem int doctorId, @ArrayItem int status, @ArrayItem int start, @ArrayItem int limit);



    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.labRecordService", method = "getLabRecordDetailByLabrecordId")
    Observable<ExaminationTestItem> getLabRecordDetail(@ArrayItem int labRecordId);


    /**
     * A reason string travels with the record id, and the reply is a Boolean.
     */
    @POST("*.jsonRequest")
    @NgariJsonPost(serviceId = "eh.labRecordService", method = "cancelLabRecord")
    Observable<Boolean> cancelLabRecord(@ArrayItem int labRecordId, @ArrayItem String reason);


}
