// Stand-in for the ArrayItem annotation of the Retrofit fork the app was built with (not served
// by any registry); com.ytjojo.http.ApiClient reads it.
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter of a service method as one element of the JSON array body.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ArrayItem {
}
