/*
 * Forwards the Shizuku binder-dead callback to a managed .NET object through the Mono Android
 * runtime. Loading the class registers it with the method table in __md_methods, and construction
 * activates the matching managed peer. Each onBinderDead call then crosses into managed code by
 * way of the native n_onBinderDead.
 */
package mono.rikka.shizuku;

public class Shizuku_OnBinderDeadListenerImplementor
	implements
		mono.android.IGCUserPeer,
		rikka.shizuku.Shizuku.OnBinderDeadListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBinderDead:()V:GetOnBinderDeadHandler:Rikka.Shizuku.Shizuku/IOnBinderDeadListenerInvoker, ShizukuX.API\n" +
			"";
		mono.android.Runtime.register ("Rikka.Shizuku.Shizuku+IOnBinderDeadListenerImplementor, ShizukuX.API", Shizuku_OnBinderDeadListenerImplementor.class, __md_methods);
	}


	public Shizuku_OnBinderDeadListenerImplementor ()
	{
		super ();
		if (getClass () == Shizuku_OnBinderDeadListenerImplementor.class)
			mono.android.TypeManager.Activate ("Rikka.Shizuku.Shizuku+IOnBinderDeadListenerImplementor, ShizukuX.API", "", this, new java.lang.Object[] {  });
	}


	public void onBinderDead ()
	{
		n_onBinderDead ();
	}

	private native void n_onBinderDead ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so an instance that never receives a reference
		// allocates none; held objects stay strongly reachable until cleared.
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
