/*
 * Holds three Android strings: a package, a URL and a skip URL.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class FindImagesResponse implements Serializable {
    public String androidPackage;
    public String androidUrl;
    public String androidSkipUrl;


}
