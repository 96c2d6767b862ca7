/*
 * Runs every NGFSService call once through a proxy whose binder passes each transaction straight
 * to the service, and prints each result with any error. It then adds the three Shizuku listener
 * wrappers, drives them and prints what the recording Runtime received. One NGFSError is shared
 * and never cleared, so from the first failure on, its message is printed again after every later
 * call.
 */
package io.dalvanex.translatefgo;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import mono.rikka.shizuku.Shizuku_OnBinderDeadListenerImplementor;
import mono.rikka.shizuku.Shizuku_OnBinderReceivedListenerImplementor;
import mono.rikka.shizuku.Shizuku_OnRequestPermissionResultListenerImplementor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import rikka.shizuku.Shizuku;

/**
 * The start (README): runs the file service as Shizuku's server and the app do, then the Shizuku
 * listener wrappers as the Xamarin runtime and Shizuku do, and prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static void show(String call, Object result, NGFSError err) {
        System.out.println(call + " -> " + result + (err.message == null ? "" : "  (error: " + err.message + ")"));
    }

    @Test
    public void run() throws Exception {
        // Shizuku's server starts the user service and hands the app a binder from its process.
        NGFSService service = new NGFSService();
        // This Binder has no local interface, so asInterface returns a proxy that parcels every
        // call into onTransact, as across processes.
        INGFSService files = INGFSService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });
        String folder = Files.createTempDirectory("ngfs").toString();
        String first = folder + "/first.txt";
        String second = folder + "/second.txt";
        String copy = folder + "/copy.txt";
        // 27 bytes in UTF-8.
        byte[] text = "Hello from the file service".getBytes(StandardCharsets.UTF_8);
        NGFSError err = new NGFSError();

        show("WriteFileContents first.txt", files.WriteFileContents(first, text, 0, text.length, err), err);
        // Bytes 6 to 9 spell "from", so second.txt holds 4 bytes.
        show("WriteFileContents second.txt, bytes 6 to 10", files.WriteFileContents(second, text, 6, 4, err), err);
        // 20 + 20 passes the 27-byte array, so this fails and copy.txt is not created.
        show("WriteFileContents, bytes 20 to 40", files.WriteFileContents(copy, text, 20, 20, err), err);
        // Bytes 11 to 18 spell "the file".
        byte[] part = files.ReadExistingFile(first, 11, 8, err);
        show("ReadExistingFile first.txt, 8 bytes from 11", new String(part, StandardCharsets.UTF_8), err);
        show("GetExistingFileSize first.txt", files.GetExistingFileSize(first, err), err);
        show("GetExistingFileSize second.txt", files.GetExistingFileSize(second, err), err);
        show("GetFileExists first.txt", files.GetFileExists(first, err), err);
        show("GetFileModTime first.txt", files.GetFileModTime(first, err), err);
        show("ListDirectoryContents", Arrays.toString(files.ListDirectoryContents(folder, err)), err);
        // copy.txt does not exist yet, so the copy creates it.
        show("CopyFile first.txt to copy.txt", files.CopyFile(first, copy, err), err);
        show("RemoveFileIfExists second.txt", files.RemoveFileIfExists(second, err), err);
        show("GetFileExists second.txt", files.GetFileExists(second, err), err);
        show("ListDirectoryContents", Arrays.toString(files.ListDirectoryContents(folder, err)), err);
        // second.txt is gone, so this prints null with the new failure's message.
        show("ReadExistingFile second.txt", files.ReadExistingFile(second, 0, 4, err), err);
        // Robolectric's ShadowProcess records the kill instead of ending the JVM, so the run goes
        // on.
        files.destroy();
        System.out.println("destroy -> process killed: " + ShadowProcess.wasKilled(Process.myPid()));

        // The Xamarin runtime creates the wrappers; the managed binding adds them to Shizuku.
        Shizuku_OnBinderReceivedListenerImplementor received = new Shizuku_OnBinderReceivedListenerImplementor();
        Shizuku_OnBinderDeadListenerImplementor dead = new Shizuku_OnBinderDeadListenerImplementor();
        Shizuku_OnRequestPermissionResultListenerImplementor permission = new Shizuku_OnRequestPermissionResultListenerImplementor();
        Shizuku.addBinderReceivedListener(received);
        Shizuku.addBinderDeadListener(dead);
        Shizuku.addRequestPermissionResultListener(permission);
        // Shizuku gets its server's binder, loses it, and passes on the server's permission answer.
        Shizuku.onBinderReceived(new Binder(), "io.dalvanex.translatefgo");
        // A null binder makes Shizuku drop its binder, which reaches the binder-dead wrapper.
        Shizuku.onBinderReceived(null, null);
        // Called directly with request code 1 and PERMISSION_GRANTED, which is 0.
        permission.onRequestPermissionResult(1, PackageManager.PERMISSION_GRANTED);
        // Each line names the managed type, then the native method and its int arguments.
        for (String call : mono.android.Runtime.received) {
            System.out.println("managed peer received " + call);
        }
    }
}
