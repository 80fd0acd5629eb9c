package com.syteza.ngaridoctor.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * One parameter of a service method as a {@link JsonBodyFactory} sees it: its declared type, its
 * annotation and its position among the method's arguments.
 */
public class ParamInfo<T> {

    private final Type type;
    private final Annotation annotation;
    private final int index;

    public ParamInfo(Type type, Annotation annotation, int index) {
        this.type = type;
        this.annotation = annotation;
        this.index = index;
    }

    public Type getType() {
        return type;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    public int getIndex() {
        return index;
    }
}
