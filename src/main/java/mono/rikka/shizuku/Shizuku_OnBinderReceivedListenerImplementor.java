/*
 * Relays the Shizuku binder-received callback to a managed peer via the Mono Android runtime. The
 * static block pairs n_onBinderReceived with a managed handler, the constructor creates that peer,
 * and onBinderReceived passes straight through. refList keeps runtime-supplied references
 * reachable.
 */
package mono.rikka.shizuku;

public class Shizuku_OnBinderReceivedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		rikka.shizuku.Shizuku.OnBinderReceivedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBinderReceived:()V:GetOnBinderReceivedHandler:Rikka.Shizuku.Shizuku/IOnBinderReceivedListenerInvoker, ShizukuX.API\n" +
			"";
		mono.android.Runtime.register ("Rikka.Shizuku.Shizuku+IOnBinderReceivedListenerImplementor, ShizukuX.API", Shizuku_OnBinderReceivedListenerImplementor.class, __md_methods);
	}


	public Shizuku_OnBinderReceivedListenerImplementor ()
	{
		super ();
		// Only a direct instance activates the named managed type here; a Java subclass skips this
		// call.
		if (getClass () == Shizuku_OnBinderReceivedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Rikka.Shizuku.Shizuku+IOnBinderReceivedListenerImplementor, ShizukuX.API", "", this, new java.lang.Object[] {  });
	}


	public void onBinderReceived ()
	{
		n_onBinderReceived ();
	}

	private native void n_onBinderReceived ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
