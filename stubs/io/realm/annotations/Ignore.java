/*
 * Stand-in for Realm's @Ignore: marks a field the store does not keep. The in-memory Realm of
 * stubs/ keeps whole objects, so the mark only documents the model.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
