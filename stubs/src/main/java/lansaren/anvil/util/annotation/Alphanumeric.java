// Stand-in for the server utility library's @Alphanumeric annotation, written from its callers in this project.
package lansaren.anvil.util.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface Alphanumeric {
}
