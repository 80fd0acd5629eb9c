package com.syteza.ngaridoctor;

import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.gson.internal.Primitives;
import com.ytjojo.http.util.CollectionUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.util.ArrayList;

import okhttp3.s;
import okhttp3.z;

import okio.Buffer;

import retrofit2.h;
import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.i;

/**
 * Body and header factory; instances come from create().
 */
public class SelrozoJsonBodyFactory implements h {

    public static SelrozoJsonBodyFactory create() {
        return new SelrozoJsonBodyFactory();
    }

    @Override
    public z a(ArrayList<Annotation> paramAnnotations, ArrayList<i<?>> args, Object... paramArgs) throws IOException {
        // A body is built only when the first argument's c() is an ArrayItem; in every other case
        // this returns null.
        if(args.get(0).c() instanceof ArrayItem){
            Buffer content = new Buffer();
            OutputStreamWriter out = new OutputStreamWriter(content.outputStream(), b);
            final JsonGenerator gen = JsonParse.getInstance().jsonMapper().getFactory().createGenerator(out);
            gen.i();
            if (!CollectionUtils.isEmpty(args)) {
                for (i<?> p : args) {
                    // Each argument's d() is used as an index into paramArgs, so it must be within
                    // that array's bounds.
                    final Object arg = paramArgs[p.d()];
                    // Null arguments go to gen.m() and skip the gen.e() path.
                    if (arg == null) {
                        gen.m();
                        continue;
                    }
                    p.a();
                    if (Primitives.isPrimitive(p.a())) {
                        gen.e(arg);
                    } else {
                        gen.e(arg);
                    }
                }
            }
            gen.j();
            // Closing the generator flushes its output through the writer into content, so content
            // is read only after this.
            gen.close();
            return z.a(a, content.p());
        }
        return null;
    }

    @Override
    public s a(Annotation paramAnnotation) {
        s.a_2 builder = new s.a_2();
        if(paramAnnotation != null) {
            NgariJsonPost serviceIdAnno = (NgariJsonPost) paramAnnotation;
            // The annotation's serviceId() and method() go out as the X-Service-ID and
            // X-Service-Method headers.
            builder.a("X-Service-ID", serviceIdAnno.serviceId());
            builder.a("X-Service-Method", serviceIdAnno.method());
            return builder.a();
        }
        return null;
    }
}
