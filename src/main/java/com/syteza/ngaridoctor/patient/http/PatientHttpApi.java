package com.syteza.ngaridoctor.patient.http;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.patient.http.response.FindHospitalPatientResponse;

import eh.entity.mpi.DepartmentPatient;
import eh.entity.mpi.Patient;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * 新患者http接口
 * */
public interface PatientHttpApi {

    //添加科室管理的病人和医生的关系
    @NgariJsonPost(method = "addRelationForDepartPatient", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<String> addDepartmentPatientRelation(@ArrayItem DepartmentPatient patient, @ArrayItem String mpiids);


    /**
     * 保存或修改患者就诊信息
     */
    @NgariJsonPost(method = "saveOrUpdatePatientInfo4Doctor", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<Patient> saveOrUpdatePatientInfo(@ArrayItem Patient patientDTO, @ArrayItem int isPatient, @ArrayItem int flag);

    //查询医院病人信息
    @NgariJsonPost(method = "findHospitalPatient", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<FindHospitalPatientResponse> findHospitalPatient(@ArrayItem String mpiId);

    //通过身份证号和医生id查找病人
    @NgariJsonPost(method = "findPatientByIdcardAndDoctorId", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    io.reactivex.Observable<ResponseWraper<ArrayList<DoctorFoundPatient>>> findPatientByIdcardAndDoctorId(@ArrayItem String identification, @ArrayItem int doctorId);
}
