package com.hyphenate.easeui.widget;

import eh.entity.base.Doctor;

/**
 * Reply of eh.doctor getByDoctorId: the doctor.
 */
public class GetByDoctorIdResponse extends Doctor {
}
