/*
 * A bare list of PendingTask entries; it adds no fields or methods.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.PendingTask;

import java.io.Serializable;
import java.util.ArrayList;

public class PendingTaskList extends ArrayList<PendingTask> implements Serializable{
}
