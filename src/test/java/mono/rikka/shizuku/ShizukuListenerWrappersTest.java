/*
 * Checks the three Shizuku listener wrappers against the recording Runtime and TypeManager
 * classes. It checks that each wrapper class is registered with its managed type and method list,
 * that constructing one records its activation, and that each callback ends as one line in
 * Runtime.received: the managed type, the native method and its int arguments. Listeners added to
 * Shizuku's static lists are removed in finally blocks, so later tests get no stray callbacks.
 */
package mono.rikka.shizuku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.pm.PackageManager;
import android.os.Binder;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rikka.shizuku.Shizuku;

/** The wrappers as the Xamarin runtime and Shizuku run them; the runtime's stand-in records what arrives. */
@RunWith(RobolectricTestRunner.class)
public class ShizukuListenerWrappersTest {
    /**
     * The managed type's full name; + marks a nested type, and the assembly follows the comma.
     */
    private static final String RECEIVED = "Rikka.Shizuku.Shizuku+IOnBinderReceivedListenerImplementor, ShizukuX.API";
    private static final String DEAD = "Rikka.Shizuku.Shizuku+IOnBinderDeadListenerImplementor, ShizukuX.API";
    private static final String PERMISSION = "Rikka.Shizuku.Shizuku+IOnRequestPermissionResultListenerImplementor, ShizukuX.API";

    @Before
    public void clearRecord() {
        // Runtime.received is static and shared by all tests, so each test starts with it empty.
        Runtime.received.clear();
    }

    @Test
    public void binderReceivedReachesManagedPeer() {
        Shizuku_OnBinderReceivedListenerImplementor listener = new Shizuku_OnBinderReceivedListenerImplementor();
        Shizuku.addBinderReceivedListener(listener);
        try {
            Shizuku.onBinderReceived(new Binder(), "io.dalvanex.translatefgo");
        } finally {
            Shizuku.removeBinderReceivedListener(listener);
            // Leaves Shizuku without a binder for the tests that follow.
            Shizuku.onBinderReceived(null, null);
        }
        // Exactly one call, with no int arguments, reached the peer.
        assertEquals(List.of(RECEIVED + ": n_onBinderReceived[]"), Runtime.received);
    }

    @Test
    public void binderDeadReachesManagedPeer() {
        Shizuku_OnBinderDeadListenerImplementor listener = new Shizuku_OnBinderDeadListenerImplementor();
        Shizuku.addBinderDeadListener(listener);
        try {
            Shizuku.onBinderReceived(new Binder(), "io.dalvanex.translatefgo");
            // Dropping the binder is what reaches the dead listener; receiving one first gives
            // Shizuku a binder to lose.
            Shizuku.onBinderReceived(null, null);
        } finally {
            Shizuku.removeBinderDeadListener(listener);
        }
        assertEquals(List.of(DEAD + ": n_onBinderDead[]"), Runtime.received);
    }

    @Test
    public void permissionResultReachesManagedPeer() {
        // Called directly, without Shizuku: 7 and PERMISSION_DENIED, which is -1, arrive as the
        // recorded ints.
        new Shizuku_OnRequestPermissionResultListenerImplementor().onRequestPermissionResult(7, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(PERMISSION + ": n_onRequestPermissionResult[7, -1]"), Runtime.received);
    }

    @Test
    public void registersOnLoadAndActivatesOnlyExactClass() {
        // The entry holds the managed type and the same method list that the class declares in
        // __md_methods.
        assertEquals(Arrays.asList(RECEIVED, Shizuku_OnBinderReceivedListenerImplementor.__md_methods),
                Runtime.registered.get(Shizuku_OnBinderReceivedListenerImplementor.class));
        assertEquals(Arrays.asList(DEAD, Shizuku_OnBinderDeadListenerImplementor.__md_methods),
                Runtime.registered.get(Shizuku_OnBinderDeadListenerImplementor.class));
        assertEquals(Arrays.asList(PERMISSION, Shizuku_OnRequestPermissionResultListenerImplementor.__md_methods),
                Runtime.registered.get(Shizuku_OnRequestPermissionResultListenerImplementor.class));

        // Each newly constructed peer maps to the managed type that its activation named.
        assertEquals(RECEIVED, TypeManager.activated.get(new Shizuku_OnBinderReceivedListenerImplementor()));
        assertEquals(DEAD, TypeManager.activated.get(new Shizuku_OnBinderDeadListenerImplementor()));
        assertEquals(PERMISSION, TypeManager.activated.get(new Shizuku_OnRequestPermissionResultListenerImplementor()));
        // Instances of subclasses get no activation record, so only the exact wrapper class is
        // activated.
        assertNull(TypeManager.activated.get(new Shizuku_OnBinderReceivedListenerImplementor() {}));
        assertNull(TypeManager.activated.get(new Shizuku_OnBinderDeadListenerImplementor() {}));
        assertNull(TypeManager.activated.get(new Shizuku_OnRequestPermissionResultListenerImplementor() {}));
    }

    @Test
    public void keepsReferencesUntilCleared() {
        for (IGCUserPeer peer : List.of(new Shizuku_OnBinderReceivedListenerImplementor(),
                new Shizuku_OnBinderDeadListenerImplementor(), new Shizuku_OnRequestPermissionResultListenerImplementor())) {
            // Cleared first, so only the object added below is held.
            peer.monodroidClearReferences();
            Object obj = new Object();
            WeakReference<Object> kept = new WeakReference<>(obj);
            peer.monodroidAddReference(obj);
            // Drops the local variable, so the peer's reference is the only strong one left.
            obj = null;
            System.gc();
            assertNotNull(kept.get());

            peer.monodroidClearReferences();
            // System.gc is only a request, so it is repeated up to 20 times until the weak
            // reference clears.
            for (int i = 0; i < 20 && kept.get() != null; i++) {
                System.gc();
            }
            assertNull(kept.get());
        }
    }
}
