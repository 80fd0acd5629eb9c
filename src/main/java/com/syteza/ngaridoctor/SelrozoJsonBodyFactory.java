/*
 * Turns a proxied call's arguments into a JSON-array request body and a pair of service-routing
 * headers. createBody writes the argument picked by each ParamInfo's index, in params order,
 * through a Jackson generator into an in-memory buffer. It returns null unless the first param
 * carries ArrayItem. createHeaders copies serviceId and method from a NgariJsonPost method
 * annotation, and since no instance state is kept, one factory can serve any number of calls.
 */
package com.syteza.ngaridoctor;

import com.syteza.ngaridoctor.converter.JsonBodyFactory;
import com.syteza.ngaridoctor.converter.ParamInfo;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.internal.Primitives;
import com.ytjojo.http.util.CollectionUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;

public class SelrozoJsonBodyFactory implements JsonBodyFactory {

    /**
     * Each call returns a new instance; the class has no fields, so instances are interchangeable.
     */
    public static SelrozoJsonBodyFactory create() {
        return new SelrozoJsonBodyFactory();
    }

    @Override
    public RequestBody createBody(ArrayList<Annotation> paramAnnotations, ArrayList<ParamInfo<?>> params, Object... args) throws IOException {
        // A body is built only when the first argument's annotation is an ArrayItem; in every other case
        // this returns null.
        if(params.get(0).getAnnotation() instanceof ArrayItem){
            // Bytes collect in memory: the writer encodes the generator's characters as UTF-8 into
            // this buffer.
            Buffer content = new Buffer();
            OutputStreamWriter out = new OutputStreamWriter(content.outputStream(), UTF_8);
            final JsonGenerator gen = JsonParse.getInstance().jsonMapper().getFactory().createGenerator(out);
            // Example: params with indices 0 and 1 and args {"x", null} produce the body
            // ["x",null].
            gen.writeStartArray();
            if (!CollectionUtils.isEmpty(params)) {
                for (ParamInfo<?> p : params) {
                    // Each parameter's getIndex() is used as an index into args, so it must be within
                    // that array's bounds.
                    final Object arg = args[p.getIndex()];
                    // Null arguments go to writeNull() and skip the writeObject() path.
                    if (arg == null) {
                        gen.writeNull();
                        continue;
                    }
                    p.getType();
                    if (Primitives.isPrimitive(p.getType())) {
                        gen.writeObject(arg);
                    } else {
                        gen.writeObject(arg);
                    }
                }
            }
            gen.writeEndArray();
            // Closing flushes the generator and its writer into the buffer, so reading the bytes
            // before this could give a truncated body.
            gen.close();
            // readByteArray drains the buffer, and those bytes become the body under MEDIA_TYPE.
            return RequestBody.create(MEDIA_TYPE, content.readByteArray());
        }
        return null;
    }

    @Override
    public Headers createHeaders(Annotation methodAnnotation) {
        Headers.Builder builder = new Headers.Builder();
        // A null annotation gives null rather than an empty Headers, and any non-null annotation
        // is cast to NgariJsonPost, so another annotation type throws ClassCastException.
        if(methodAnnotation != null) {
            NgariJsonPost serviceIdAnno = (NgariJsonPost) methodAnnotation;
            builder.add("X-Service-ID", serviceIdAnno.serviceId());
            builder.add("X-Service-Method", serviceIdAnno.method());
            return builder.build();
        }
        return null;
    }
}
