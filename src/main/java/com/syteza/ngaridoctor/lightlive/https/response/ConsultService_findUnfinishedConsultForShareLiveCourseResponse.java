/*
 * Serializable response that is itself a list of ShareBean items and adds no fields of its own.
 */
package com.syteza.ngaridoctor.lightlive.https.response;

import com.syteza.ngaridoctor.lightlive.bean.ShareBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsultService_findUnfinishedConsultForShareLiveCourseResponse extends ArrayList<ShareBean> implements Serializable {
}
