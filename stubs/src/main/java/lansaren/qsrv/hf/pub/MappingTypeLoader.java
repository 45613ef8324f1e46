// Stand-in for the time-series MappingTypeLoader (class name -> class to load it as), written from its callers in this project.
package lansaren.qsrv.hf.pub;

import java.util.HashMap;
import java.util.Map;

public class MappingTypeLoader {
    private final Map<String, Class<?>> bindings = new HashMap<>();

    public void bind(String className, Class<?> cls) {
        bindings.put(className, cls);
    }
}
