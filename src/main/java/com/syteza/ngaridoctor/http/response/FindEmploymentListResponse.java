/*
 * Serializable list of EmploymentAddressList records, each with its own address rows.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class FindEmploymentListResponse extends ArrayList<EmploymentAddressList>  implements Serializable {


}
