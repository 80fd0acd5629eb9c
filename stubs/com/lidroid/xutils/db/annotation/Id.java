/*
 * Stands in for xUtils 2's com.lidroid.xutils.db.annotation.Id: the field holding a row's key
 * (DbUtils); an integer key of 0 is assigned by SQLite.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    String column() default "";
}
