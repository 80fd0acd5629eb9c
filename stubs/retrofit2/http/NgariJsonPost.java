// Stand-in for the NgariJsonPost annotation of the Retrofit fork the app was built with (not
// served by any registry); com.ytjojo.http.ApiClient reads it.
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method as one call of the server's JSON gateway: the request goes to the
 * method's @POST path with serviceId and method as the X-Service-ID and X-Service-Method headers
 * and the @ArrayItem arguments, in order, as a JSON array body.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NgariJsonPost {
    String serviceId();

    String method();
}
