/*
 * Defines a Binder interface for remote file operations (write, read, size, list, copy, remove,
 * existence and modification-time checks) plus two lifecycle calls. On the serving side, Stub
 * decodes each transaction code, reads the arguments from the request Parcel in a fixed order,
 * calls the concrete method, and writes back the result followed by an NGFSError. On the calling
 * side, Proxy writes the same arguments in the same order, makes a blocking transact call, and
 * reads the reply in the matching order, filling the caller's NGFSError in place. asInterface
 * chooses between the local object and a Proxy. A process-wide fallback implementation, set at
 * most once, answers calls the remote end does not handle, and Default returns empty results.
 */
package io.dalvanex.translatefgo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every file method takes an NGFSError that works as an output parameter. Across Binder, the
 * service fills a fresh error object, and Proxy copies its contents into the caller's instance
 * after the call. Callers should pass a non-null object and inspect it once the method returns.
 */
public interface INGFSService extends IInterface {
    void destroy() throws RemoteException;

    void exit() throws RemoteException;

    /**
     * Over Binder the whole data array is sent, with offset and size as two separate ints. Nothing
     * on the proxy side slices the array, so a 4096-byte array with offset 100 and size 50 still
     * puts all 4096 bytes into one transaction.
     */
    boolean WriteFileContents(String fileName, byte[] data, int offset, int size, NGFSError err) throws RemoteException;

    boolean RemoveFileIfExists(String filePath, NGFSError err) throws RemoteException;

    boolean GetFileExists(String filePath, NGFSError err) throws RemoteException;

    long GetFileModTime(String filePath, NGFSError err) throws RemoteException;

    /**
     * Across Binder, a null array written by the service reaches the caller as null, and the reply
     * carries no length information beyond the array itself.
     */
    byte[] ReadExistingFile(String filePath, int offset, int size, NGFSError err) throws RemoteException;

    int GetExistingFileSize(String filePath, NGFSError err) throws RemoteException;

    String[] ListDirectoryContents(String filePath, NGFSError err) throws RemoteException;

    boolean CopyFile(String existingFile, String newFile, NGFSError err) throws RemoteException;

    /**
     * Base class for the serving side. A subclass implements the interface methods, and onTransact
     * turns each incoming Parcel into a call to one of them. asBinder returns this object itself,
     * so it can be handed to the system directly.
     */
    public abstract static class Stub extends Binder implements INGFSService {
        /**
         * Written as the first token of every request and checked by enforceInterface before any
         * arguments are read. It is also the reply to INTERFACE_TRANSACTION, so both processes
         * must use the identical string.
         */
        private static final String DESCRIPTOR = "io.dalvanex.translatefgo.INGFSService";
        /**
         * Stub's dispatch and Proxy's transact calls both use these constants, so a code changed
         * on only one side sends requests to the wrong handler or to super.onTransact.
         */
        static final int TRANSACTION_CopyFile = 17;
        static final int TRANSACTION_GetExistingFileSize = 12;
        static final int TRANSACTION_GetFileExists = 7;
        static final int TRANSACTION_GetFileModTime = 8;
        static final int TRANSACTION_ListDirectoryContents = 10;
        static final int TRANSACTION_ReadExistingFile = 9;
        static final int TRANSACTION_RemoveFileIfExists = 6;
        static final int TRANSACTION_WriteFileContents = 5;
        /**
         * These codes must match in both processes.
         */
        static final int TRANSACTION_destroy = 16777115;
        static final int TRANSACTION_exit = 2;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
         * finds it, which lets asInterface skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder belongs to this process and carries an
         * INGFSService, that object is returned and called directly with no Parcel work. Otherwise
         * the binder is wrapped in a new Proxy, so each call creates a fresh wrapper.
         */
        public static INGFSService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (!(localInterface instanceof INGFSService)) {
                return new Proxy(binder);
            }
            return (INGFSService) localInterface;
        }

        /**
         * Runs on a Binder thread in the serving process. The nested checks handle exit,
         * GetExistingFileSize, CopyFile, destroy and INTERFACE_TRANSACTION first, and the switch
         * handles the rest. Each branch returns true once the reply is written, and a code matched
         * nowhere goes to super.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_exit) {
                if (code != TRANSACTION_GetExistingFileSize) {
                    if (code != TRANSACTION_CopyFile) {
                        if (code != TRANSACTION_destroy) {
                            if (code != INTERFACE_TRANSACTION) {
                                switch (code) {
                                    case TRANSACTION_WriteFileContents:
                                        // Rejects the call unless the request starts with
                                        // DESCRIPTOR. It must run before any readString or
                                        // readInt, because it consumes the token at the start of
                                        // the Parcel.
                                        data.enforceInterface(DESCRIPTOR);
                                        String writePath = data.readString();
                                        // The order of reads here (path, array, offset, size)
                                        // mirrors the Proxy's writes exactly. Parcel has no field
                                        // names, so swapping two reads would silently misread the
                                        // values.
                                        byte[] writeData = data.createByteArray();
                                        int writeOffset = data.readInt();
                                        int writeSize = data.readInt();
                                        // A new error object is built on this side for each call.
                                        // Whatever the caller's NGFSError held before the call is
                                        // never sent, and only the service's result goes back.
                                        NGFSError writeError = new NGFSError();
                                        boolean written = WriteFileContents(writePath, writeData, writeOffset, writeSize, writeError);
                                        // Reply layout shared by the file methods: no-exception
                                        // header, the result, the constant 1 marking that an error
                                        // object follows, then the error's fields. The Proxy reads
                                        // them in this same order.
                                        reply.writeNoException();
                                        reply.writeInt(written ? 1 : 0);
                                        // Because this marker is always 1, the Proxy always calls
                                        // err.readFromParcel, which is why callers need a non-null
                                        // error object.
                                        reply.writeInt(1);
                                        writeError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                                        return true;
                                    case TRANSACTION_RemoveFileIfExists:
                                        data.enforceInterface(DESCRIPTOR);
                                        String removePath = data.readString();
                                        NGFSError removeError = new NGFSError();
                                        boolean removed = RemoveFileIfExists(removePath, removeError);
                                        reply.writeNoException();
                                        reply.writeInt(removed ? 1 : 0);
                                        reply.writeInt(1);
                                        removeError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                                        return true;
                                    case TRANSACTION_GetFileExists:
                                        data.enforceInterface(DESCRIPTOR);
                                        String existsPath = data.readString();
                                        NGFSError existsError = new NGFSError();
                                        boolean exists = GetFileExists(existsPath, existsError);
                                        reply.writeNoException();
                                        reply.writeInt(exists ? 1 : 0);
                                        reply.writeInt(1);
                                        existsError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                                        return true;
                                    case TRANSACTION_GetFileModTime:
                                        data.enforceInterface(DESCRIPTOR);
                                        String modTimePath = data.readString();
                                        NGFSError modTimeError = new NGFSError();
                                        long modTime = GetFileModTime(modTimePath, modTimeError);
                                        reply.writeNoException();
                                        // The modification time goes out as a long, and Proxy
                                        // reads it with readLong. Writing it as an int here would
                                        // shift every later read in the reply.
                                        reply.writeLong(modTime);
                                        reply.writeInt(1);
                                        modTimeError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                                        return true;
                                    case TRANSACTION_ReadExistingFile:
                                        data.enforceInterface(DESCRIPTOR);
                                        String readPath = data.readString();
                                        int readOffset = data.readInt();
                                        int readSize = data.readInt();
                                        NGFSError readError = new NGFSError();
                                        byte[] contents = ReadExistingFile(readPath, readOffset, readSize, readError);
                                        reply.writeNoException();
                                        // writeByteArray accepts null, and the Proxy's
                                        // createByteArray then yields null, so a failed read can
                                        // return no array without breaking the reply layout.
                                        reply.writeByteArray(contents);
                                        reply.writeInt(1);
                                        readError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                                        return true;
                                    case TRANSACTION_ListDirectoryContents:
                                        data.enforceInterface(DESCRIPTOR);
                                        String listPath = data.readString();
                                        NGFSError listError = new NGFSError();
                                        String[] entries = ListDirectoryContents(listPath, listError);
                                        reply.writeNoException();
                                        // A null entries array is encoded so that
                                        // createStringArray on the Proxy side returns null, and
                                        // the error marker and error object still follow it.
                                        reply.writeStringArray(entries);
                                        reply.writeInt(1);
                                        listError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                                        return true;
                                    default:
                                        // Unknown codes go to Binder's default handling, which
                                        // deals with the system's own transactions and returns
                                        // false for anything else.
                                        return super.onTransact(code, data, reply, flags);
                                }
                            }
                            // Answers a descriptor query with only the DESCRIPTOR string. This
                            // branch does not call enforceInterface because such requests carry no
                            // token.
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        // destroy and exit send no arguments and no return value, so their reply
                        // holds only the no-exception header that the Proxy's readException
                        // consumes.
                        data.enforceInterface(DESCRIPTOR);
                        destroy();
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    String existingFile = data.readString();
                    String newFile = data.readString();
                    NGFSError copyError = new NGFSError();
                    boolean copied = CopyFile(existingFile, newFile, copyError);
                    reply.writeNoException();
                    reply.writeInt(copied ? 1 : 0);
                    reply.writeInt(1);
                    copyError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                String sizePath = data.readString();
                NGFSError sizeError = new NGFSError();
                int fileSize = GetExistingFileSize(sizePath, sizeError);
                reply.writeNoException();
                reply.writeInt(fileSize);
                reply.writeInt(1);
                sizeError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            exit();
            reply.writeNoException();
            return true;
        }

        /**
         * Sets the fallback used by every Proxy in the process when transact returns false. A
         * second call throws even if the argument is null, and a null argument on the first call
         * is refused with false, leaving the field unset.
         */
        public static boolean setDefaultImpl(INGFSService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * Read by each Proxy method on every call to decide whether to forward to the fallback.
         */
        public static INGFSService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Calling-side wrapper around a remote binder. Each method serializes its arguments, calls
         * transact with flags 0 so the call blocks until the reply arrives, and then decodes the
         * reply in the order Stub wrote it.
         */
        private static class Proxy implements INGFSService {
            /**
             * Static and shared by every Proxy instance. It is written only through
             * Stub.setDefaultImpl.
             */
            public static INGFSService sDefaultImpl;
            /**
             * The remote binder that every call is sent through. asBinder returns it, so two
             * Proxies wrapping the same binder give the same asBinder result.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void destroy() throws RemoteException {
                // Parcels come from a shared pool and must be given back with recycle, which the
                // finally block does even when transact or readException throws.
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The reply is decoded when transact returns true, or when it returns false
                    // and no fallback exists. The fallback is used only when transact returns
                    // false and a fallback has been set.
                    if (this.mRemote.transact(Stub.TRANSACTION_destroy, request, response, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows on this side any exception the service reported in the reply
                        // header. With no exception it just moves the read position past the
                        // header.
                        response.readException();
                        return;
                    }
                    Stub.getDefaultImpl().destroy();
                } finally {
                    // Both Parcels are recycled after the last read. Reading a response after
                    // recycle would see reused data.
                    response.recycle();
                    request.recycle();
                }
            }

            public void exit() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_exit, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        return;
                    }
                    Stub.getDefaultImpl().exit();
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            public boolean WriteFileContents(String fileName, byte[] data, int offset, int size, NGFSError err) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                boolean result = false;
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(fileName);
                    request.writeByteArray(data);
                    request.writeInt(offset);
                    request.writeInt(size);
                    // Example: for fileName "a.bin", data of 8 bytes, offset 0, size 8, the
                    // request holds the token, the string, the 8-byte array, then 0 and 8. The
                    // Stub reads them back in that order.
                    if (this.mRemote.transact(Stub.TRANSACTION_WriteFileContents, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        // A reply of 1, 1, then error fields gives result true and refreshes err.
                        // A reply of 0, 1, then error fields gives false, with err still filled so
                        // the caller can see why.
                        if (response.readInt() != 0) {
                            result = true;
                        }
                        if (response.readInt() != 0) {
                            err.readFromParcel(response);
                        }
                        return result;
                    }
                    // Reached only when the remote end did not handle the code and a fallback is
                    // set. The caller's own err object is passed on so the fallback can fill it
                    // directly.
                    return Stub.getDefaultImpl().WriteFileContents(fileName, data, offset, size, err);
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            public boolean RemoveFileIfExists(String filePath, NGFSError err) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                boolean result = false;
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(filePath);
                    if (this.mRemote.transact(Stub.TRANSACTION_RemoveFileIfExists, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        if (response.readInt() != 0) {
                            result = true;
                        }
                        if (response.readInt() != 0) {
                            err.readFromParcel(response);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().RemoveFileIfExists(filePath, err);
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            public boolean GetFileExists(String filePath, NGFSError err) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                boolean result = false;
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(filePath);
                    if (this.mRemote.transact(Stub.TRANSACTION_GetFileExists, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        if (response.readInt() != 0) {
                            result = true;
                        }
                        if (response.readInt() != 0) {
                            err.readFromParcel(response);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().GetFileExists(filePath, err);
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            public long GetFileModTime(String filePath, NGFSError err) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(filePath);
                    if (this.mRemote.transact(Stub.TRANSACTION_GetFileModTime, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        // The long is read before the marker int because the Stub wrote it first.
                        // The value read here is returned after err has been filled.
                        long modTime = response.readLong();
                        if (response.readInt() != 0) {
                            err.readFromParcel(response);
                        }
                        return modTime;
                    }
                    return Stub.getDefaultImpl().GetFileModTime(filePath, err);
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            public int GetExistingFileSize(String filePath, NGFSError err) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(filePath);
                    if (this.mRemote.transact(Stub.TRANSACTION_GetExistingFileSize, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        // The size comes back as an int. Any limit or encoding of large sizes is
                        // up to the implementation behind the Stub.
                        int fileSize = response.readInt();
                        if (response.readInt() != 0) {
                            err.readFromParcel(response);
                        }
                        return fileSize;
                    }
                    return Stub.getDefaultImpl().GetExistingFileSize(filePath, err);
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            public byte[] ReadExistingFile(String filePath, int offset, int size, NGFSError err) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(filePath);
                    request.writeInt(offset);
                    request.writeInt(size);
                    if (this.mRemote.transact(Stub.TRANSACTION_ReadExistingFile, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        // createByteArray returns null when the Stub wrote a null array, so
                        // callers must handle a null result alongside err.
                        byte[] contents = response.createByteArray();
                        if (response.readInt() != 0) {
                            err.readFromParcel(response);
                        }
                        return contents;
                    }
                    return Stub.getDefaultImpl().ReadExistingFile(filePath, offset, size, err);
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            public boolean CopyFile(String existingFile, String newFile, NGFSError err) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                boolean result = false;
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(existingFile);
                    request.writeString(newFile);
                    // The two paths travel in the order existingFile then newFile, matching the
                    // Stub's two readString calls. Swapping them would reverse the copy direction.
                    if (this.mRemote.transact(Stub.TRANSACTION_CopyFile, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        if (response.readInt() != 0) {
                            result = true;
                        }
                        if (response.readInt() != 0) {
                            err.readFromParcel(response);
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().CopyFile(existingFile, newFile, err);
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            public String[] ListDirectoryContents(String filePath, NGFSError err) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(filePath);
                    if (this.mRemote.transact(Stub.TRANSACTION_ListDirectoryContents, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        // Returns null when the Stub wrote a null array, and an empty array when
                        // the directory listing was empty.
                        String[] entries = response.createStringArray();
                        if (response.readInt() != 0) {
                            err.readFromParcel(response);
                        }
                        return entries;
                    }
                    return Stub.getDefaultImpl().ListDirectoryContents(filePath, err);
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }
        }
    }

    /**
     * Fallback implementation that does nothing. Its methods return false, 0, 0L or null, never
     * touch err, and asBinder returns null, so it cannot be sent to another process.
     */
    class Default implements INGFSService {
        public boolean CopyFile(String existingFile, String newFile, NGFSError err) throws RemoteException {
            return false;
        }

        public int GetExistingFileSize(String filePath, NGFSError err) throws RemoteException {
            return 0;
        }

        public boolean GetFileExists(String filePath, NGFSError err) throws RemoteException {
            return false;
        }

        public long GetFileModTime(String filePath, NGFSError err) throws RemoteException {
            return 0L;
        }

        public String[] ListDirectoryContents(String filePath, NGFSError err) throws RemoteException {
            // Returns null rather than an empty array, so code using this fallback must check for
            // null before iterating.
            return null;
        }

        public byte[] ReadExistingFile(String filePath, int offset, int size, NGFSError err) throws RemoteException {
            return null;
        }

        public boolean RemoveFileIfExists(String filePath, NGFSError err) throws RemoteException {
            return false;
        }

        public boolean WriteFileContents(String fileName, byte[] data, int offset, int size, NGFSError err) throws RemoteException {
            return false;
        }

        public IBinder asBinder() {
            return null;
        }

        public void destroy() throws RemoteException {
        }

        public void exit() throws RemoteException {
        }
    }
}
