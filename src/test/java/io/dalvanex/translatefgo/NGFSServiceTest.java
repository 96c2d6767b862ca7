/*
 * Checks each NGFSService call end to end through the AIDL proxy: remote gives no local interface,
 * so every call through files is parcelled into the service's transact. Each test asserts both the
 * return value and whether err.message was filled. Files live in a TemporaryFolder made fresh for
 * each test. A success never clears err, so tests check failures after successes or reset message
 * between two failures.
 */
package io.dalvanex.translatefgo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NGFSServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * transact on it runs the Stub's onTransact in this process.
     */
    private final NGFSService service = new NGFSService();
    /** A binder from another process: it gives no local interface and passes each call on. */
    private final IBinder remote = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return service.transact(code, data, reply, flags);
        }
    };
    private final INGFSService files = INGFSService.Stub.asInterface(remote);
    private final NGFSError err = new NGFSError();

    /**
     * Writes UTF-8 contents to a new file in the temporary folder and returns its path.
     */
    private String file(String name, String contents) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * A path that no test creates, for the failure cases.
     */
    private String missing() {
        return new File(folder.getRoot(), "missing").getPath();
    }

    @Test
    public void writesFileFromSliceOfArray() throws Exception {
        String path = new File(folder.getRoot(), "out.txt").getPath();
        byte[] data = "hello world".getBytes(StandardCharsets.UTF_8);

        // Offset 6 and size 5 of "hello world" select "world".
        assertTrue(files.WriteFileContents(path, data, 6, 5, err));
        assertNull(err.message);
        assertEquals("world", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        String outside = new File(folder.getRoot(), "outside.txt").getPath();
        // 8 + 5 passes the 11-byte array, so the check fails before opening and nothing is
        // created.
        assertFalse(files.WriteFileContents(outside, data, 8, 5, err));
        assertNotNull(err.message);
        assertFalse(new File(outside).exists());
    }

    @Test
    public void readsPartOfFileAndItsSize() throws Exception {
        String path = file("in.txt", "0123456789");

        assertArrayEquals("3456".getBytes(StandardCharsets.UTF_8), files.ReadExistingFile(path, 3, 4, err));
        // Only 2 bytes remain after offset 8 of 10, so the read is shortened instead of failing.
        assertArrayEquals("89".getBytes(StandardCharsets.UTF_8), files.ReadExistingFile(path, 8, 4, err));
        assertEquals(10, files.GetExistingFileSize(path, err));
        assertNull(err.message);

        assertNull(files.ReadExistingFile(missing(), 0, 4, err));
        assertNotNull(err.message);
        // Cleared so the next assert sees the size call's own failure, not the read's.
        err.message = null;
        assertEquals(-1, files.GetExistingFileSize(missing(), err));
        assertNotNull(err.message);
    }

    @Test
    public void tellsExistenceAndModificationTime() throws Exception {
        String path = file("in.txt", "x");
        // A fixed time, read back in milliseconds by GetFileModTime.
        assertTrue(new File(path).setLastModified(1_700_000_000_000L));

        assertTrue(files.GetFileExists(path, err));
        // A directory counts as existing too.
        assertTrue(files.GetFileExists(folder.getRoot().getPath(), err));
        assertEquals(1_700_000_000_000L, files.GetFileModTime(path, err));
        // Absence is an answer, not a failure, so err stays null.
        assertFalse(files.GetFileExists(missing(), err));
        assertNull(err.message);

        // 0 is the failure sentinel.
        assertEquals(0L, files.GetFileModTime(missing(), err));
        assertNotNull(err.message);
    }

    @Test
    public void listsFolder() throws Exception {
        String path = file("a.txt", "a");
        file("b.txt", "b");

        String[] entries = files.ListDirectoryContents(folder.getRoot().getPath(), err);
        // Sorted because the listing's order is not fixed.
        Arrays.sort(entries);
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, entries);
        assertNull(err.message);

        // Listing a regular file fails and gives null.
        assertNull(files.ListDirectoryContents(path, err));
        assertNotNull(err.message);
    }

    @Test
    public void copiesFile() throws Exception {
        String source = file("a.txt", "contents");
        // The longer target shows that the copy replaces the whole file instead of writing over
        // its start.
        String target = file("b.txt", "older and longer");

        assertTrue(files.CopyFile(source, target, err));
        assertEquals("contents", new String(Files.readAllBytes(new File(target).toPath()), StandardCharsets.UTF_8));
        assertNull(err.message);

        assertFalse(files.CopyFile(missing(), target, err));
        assertNotNull(err.message);
    }

    @Test
    public void removesFileIfItExists() throws Exception {
        String path = file("a.txt", "a");
        file("b.txt", "b");

        assertTrue(files.RemoveFileIfExists(path, err));
        assertFalse(new File(path).exists());
        // Removing a path that is already gone still succeeds.
        assertTrue(files.RemoveFileIfExists(path, err));
        assertNull(err.message);

        // A folder that still holds a file is there and cannot be removed.
        assertFalse(files.RemoveFileIfExists(folder.getRoot().getPath(), err));
        assertNotNull(err.message);
    }

    @Test
    public void destroyAndExitEndTheProcess() throws Exception {
        files.destroy();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Cleared so exit is shown to kill on its own.
        ShadowProcess.clearKilledProcesses();
        files.exit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void connectsLocallyRemotelyOrNotAtAll() throws Exception {
        // Given the service itself, asInterface finds its local interface and returns it without a
        // proxy.
        assertSame(service, INGFSService.Stub.asInterface(service));
        assertNotSame(service, files);
        // The proxy keeps the remote binder as it is.
        assertSame(remote, files.asBinder());
        assertNull(INGFSService.Stub.asInterface(null));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The Stub answers INTERFACE_TRANSACTION with its descriptor, the interface's full name.
        assertTrue(remote.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals("io.dalvanex.translatefgo.INGFSService", reply.readString());
        reply.recycle();
        data.recycle();
    }

    /** The only test that registers the Stub's default implementation, which is static. */
    @Test
    public void fallsBackToDefaultImplementation() throws Exception {
        // A bare Binder handles none of the service's codes, so each proxy call goes unhandled and
        // falls to the default implementation, once one is set.
        INGFSService unhandled = INGFSService.Stub.asInterface(new Binder());
        // While none is set, null is refused with false.
        assertFalse(INGFSService.Stub.setDefaultImpl(null));
        assertTrue(INGFSService.Stub.setDefaultImpl(new INGFSService.Default() {
            @Override
            public int GetExistingFileSize(String filePath, NGFSError err) {
                return 42;
            }
        }));

        // 42 comes from the override; the other calls come from INGFSService.Default, which
        // returns false, 0 or null.
        assertEquals(42, unhandled.GetExistingFileSize("any", err));
        assertFalse(unhandled.GetFileExists("any", err));
        assertEquals(0L, unhandled.GetFileModTime("any", err));
        assertNull(unhandled.ReadExistingFile("any", 0, 1, err));
        // The other side handles its calls, so the default answers none of them.
        assertEquals(-1, files.GetExistingFileSize(missing(), err));
        // Once a default is set, every later setDefaultImpl call throws, even with null.
        assertThrows(IllegalStateException.class, () -> INGFSService.Stub.setDefaultImpl(null));
    }
}
