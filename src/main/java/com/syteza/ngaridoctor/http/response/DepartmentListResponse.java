/*
 * Serializable list of Department entities with no members beyond ArrayList.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Department;

import java.io.Serializable;
import java.util.ArrayList;

public class DepartmentListResponse extends ArrayList<Department> implements Serializable{
}
