// Stand-in for the Xamarin.Android runtime (see README): not the real runtime. register binds each
// native method that a Java callable wrapper lists, through mono_runtime.c, and a bound call is
// recorded as received by the wrapper's managed peer instead of running managed code.
package mono.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Runtime {
    /** Each registered Java class with the managed type and the methods that it was registered with. */
    public static final Map<Class<?>, List<String>> registered = new ConcurrentHashMap<>();
    /** Each call that reached a managed peer: its managed type, then the method and its arguments. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    static {
        System.loadLibrary("monoruntime");
    }

    public static void register(String managedType, Class<?> javaType, String methods) {
        registered.put(javaType, Arrays.asList(managedType, methods));
        // Each line is name:signature:handler getter:invoker type.
        for (String method : methods.split("\n")) {
            if (!method.isEmpty()) {
                String[] parts = method.split(":");
                registerNative(javaType, parts[0], parts[1]);
            }
        }
    }

    private static native void registerNative(Class<?> javaType, String name, String signature);

    /** Called by each bound native method; the frame below this one is that method's. */
    private static void dispatch(Object peer, int[] args) {
        String method = new Throwable().getStackTrace()[1].getMethodName();
        received.add(TypeManager.activated.get(peer) + ": " + method + Arrays.toString(args));
    }
}
