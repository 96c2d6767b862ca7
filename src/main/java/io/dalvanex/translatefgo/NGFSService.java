/*
 * Does file work for a remote caller, with each operation one java.nio or java.io call whose
 * exceptions never leave the method. Instead, fail writes the exception's text into the caller's
 * NGFSError and returns that method's sentinel: false, 0, -1 or null. A success leaves err as it
 * was, so a caller that reuses one NGFSError must clear message to tell a new failure from an old
 * one. destroy and exit both end the whole process.
 */
package io.dalvanex.translatefgo;

import android.os.Process;

import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The file service that the app runs as a Shizuku user service, in Shizuku's own process, and
 * reaches through INGFSService.Stub.asInterface. Each failing call fills err with what went wrong.
 */
public class NGFSService extends INGFSService.Stub {
    public void destroy() {
        // Sent by Shizuku when the app unbinds the service: the service's process ends.
        Process.killProcess(Process.myPid());
    }

    public void exit() {
        Process.killProcess(Process.myPid());
    }

    public boolean WriteFileContents(String fileName, byte[] data, int offset, int size, NGFSError err) {
        try {
            // Checks the slice before the file is opened, so a bad one creates or empties no file:
            // offset 8 and size 5 on 11 bytes throws here.
            Objects.checkFromIndexSize(offset, size, data.length);
            try (FileOutputStream out = new FileOutputStream(fileName)) {
                out.write(data, offset, size);
            }
            return true;
        } catch (Exception e) {
            return fail(err, e, false);
        }
    }

    public boolean RemoveFileIfExists(String filePath, NGFSError err) {
        try {
            Files.deleteIfExists(Paths.get(filePath));
            return true;
        } catch (Exception e) {
            return fail(err, e, false);
        }
    }

    public boolean GetFileExists(String filePath, NGFSError err) {
        try {
            // Absence returns false without filling err.
            return Files.exists(Paths.get(filePath));
        } catch (Exception e) {
            return fail(err, e, false);
        }
    }

    public long GetFileModTime(String filePath, NGFSError err) {
        try {
            return Files.getLastModifiedTime(Paths.get(filePath)).toMillis();
        } catch (Exception e) {
            return fail(err, e, 0L);
        }
    }

    public byte[] ReadExistingFile(String filePath, int offset, int size, NGFSError err) {
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            file.seek(offset);
            // Clamped to the bytes between offset and end of file: offset 8 and size 4 on a
            // 10-byte file reads 2 bytes, and an offset past the end gives an empty array.
            byte[] contents = new byte[(int) Math.min(size, Math.max(0, file.length() - offset))];
            file.readFully(contents);
            return contents;
        } catch (Exception e) {
            return fail(err, e, null);
        }
    }

    public int GetExistingFileSize(String filePath, NGFSError err) {
        try {
            // Sizes above Integer.MAX_VALUE fail with ArithmeticException instead of wrapping.
            return Math.toIntExact(Files.size(Paths.get(filePath)));
        } catch (Exception e) {
            return fail(err, e, -1);
        }
    }

    public String[] ListDirectoryContents(String filePath, NGFSError err) {
        try (Stream<Path> entries = Files.list(Paths.get(filePath))) {
            // Bare names, in no fixed order.
            return entries.map(entry -> entry.getFileName().toString()).toArray(String[]::new);
        } catch (Exception e) {
            return fail(err, e, null);
        }
    }

    public boolean CopyFile(String existingFile, String newFile, NGFSError err) {
        try {
            Files.copy(Paths.get(existingFile), Paths.get(newFile), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return fail(err, e, false);
        }
    }

    private static <T> T fail(NGFSError err, Exception e, T result) {
        // Replaces any earlier message with the exception's class name and message.
        err.message = e.toString();
        return result;
    }
}
