// Stand-in for the execution server's @DMA marker for algorithm factories, written from its callers in this project.
package lansaren.ember.service.algorithm;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DMA {
}
