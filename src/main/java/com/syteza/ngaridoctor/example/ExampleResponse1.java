/*
 * A Serializable list of Banner objects, named as the response class by the example request
 * templates.
 */
package com.syteza.ngaridoctor.example;

import eh.entity.msg.Banner;

import java.io.Serializable;
import java.util.ArrayList;

public class ExampleResponse1 extends ArrayList<Banner> implements Serializable {

}
