// Stand-in for the Xamarin.Android runtime (see README): not the real runtime. Activate creates no
// managed object; it records which managed type each Java peer was activated as.
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TypeManager {
    /** The managed type that Activate named for each Java peer. */
    public static final Map<Object, String> activated = Collections.synchronizedMap(new WeakHashMap<>());

    public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
        // Ignores signature and parameters, unlike the real runtime's constructor selection.
        activated.put(instance, typeName);
    }
}
