/*
 * Stand-in for the uni-app host (not served by any registry): the annotation that marks a module
 * method the JavaScript side may call by name.
 */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /** true: the host runs the call on the UI thread. */
    boolean uiThread() default true;
}
