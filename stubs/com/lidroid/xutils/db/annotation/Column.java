/*
 * Stands in for xUtils 2's com.lidroid.xutils.db.annotation.Column: the column a field is stored
 * in (DbUtils), with the column's default value.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String column() default "";

    String defaultValue() default "";
}
