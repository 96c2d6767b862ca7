// Stand-in for the Xamarin.Android runtime (see README): not the real runtime. The Java side of a
// managed peer, whose references the runtime's garbage collector asks it to keep and to clear.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
