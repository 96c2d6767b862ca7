/*
 * Passes Shizuku permission-request results into managed .NET code through the Mono Android
 * runtime. Registration in the static block binds n_onRequestPermissionResult, whose signature
 * (II)V takes two ints and returns nothing, to a managed handler. The constructor activates the
 * peer, and each callback forwards its arguments unchanged.
 */
package mono.rikka.shizuku;

public class Shizuku_OnRequestPermissionResultListenerImplementor
	implements
		mono.android.IGCUserPeer,
		rikka.shizuku.Shizuku.OnRequestPermissionResultListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onRequestPermissionResult:(II)V:GetOnRequestPermissionResult_IIHandler:Rikka.Shizuku.Shizuku/IOnRequestPermissionResultListenerInvoker, ShizukuX.API\n" +
			"";
		mono.android.Runtime.register ("Rikka.Shizuku.Shizuku+IOnRequestPermissionResultListenerImplementor, ShizukuX.API", Shizuku_OnRequestPermissionResultListenerImplementor.class, __md_methods);
	}


	public Shizuku_OnRequestPermissionResultListenerImplementor ()
	{
		super ();
		if (getClass () == Shizuku_OnRequestPermissionResultListenerImplementor.class)
			mono.android.TypeManager.Activate ("Rikka.Shizuku.Shizuku+IOnRequestPermissionResultListenerImplementor, ShizukuX.API", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Neither int is checked or changed here; both values reach the managed handler as received.
	 */
	public void onRequestPermissionResult (int p0, int p1)
	{
		n_onRequestPermissionResult (p0, p1);
	}

	private native void n_onRequestPermissionResult (int p0, int p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it, so later additions reuse the same object.
		if (refList != null)
			refList.clear ();
	}
}
