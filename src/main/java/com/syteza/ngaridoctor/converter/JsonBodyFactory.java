package com.syteza.ngaridoctor.converter;

import com.syteza.ngaridoctor.SelrozoJsonBodyFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.Charset;
import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the body and the headers of a call of the server's JSON gateway from a service method
 * (see retrofit2.http.NgariJsonPost and ArrayItem); com.ytjojo.http.ApiClient is given one when
 * it is built.
 */
public interface JsonBodyFactory {

    MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The app's factory.
     */
    static JsonBodyFactory create() {
        return SelrozoJsonBodyFactory.create();
    }

    /**
     * The body of one call, or null when this factory does not build it.
     *
     * @param paramAnnotations the annotation of each parameter, in order
     * @param params           the descriptor of each parameter, in order
     * @param args             the arguments of the call
     */
    RequestBody createBody(ArrayList<Annotation> paramAnnotations, ArrayList<ParamInfo<?>> params, Object... args) throws IOException;

    /**
     * The headers that name the call, from the method's NgariJsonPost annotation; null when
     * there is none.
     */
    Headers createHeaders(Annotation methodAnnotation);
}
