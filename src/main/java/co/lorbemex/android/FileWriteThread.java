/*
 * Worker thread that writes the whole byte array to a file and then posts the outcome to the given
 * handler. The callback therefore runs on the handler's thread, with null on success or the caught
 * exception. The write happens only when the thread is started, not when it is built.
 */
package co.lorbemex.android;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

public final class FileWriteThread extends Thread {

    public final File file;
    public final byte[] data;
    public final Handler handler;
    public final FileWriteCallback callback;

    public FileWriteThread(File file, byte[] data, Handler handler, FileWriteCallback callback) {
        this.file = file;
        this.data = data;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // FileOutputStream(File) creates the file or truncates an existing one.
            // Try-with-resources closes it before success is posted, so a failing close is
            // reported as an error, not as success.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(data);
                fileOutputStream.flush();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFileWritten(null);
                }
            });
        } catch (final Exception exception) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFileWritten(exception);
                }
            });
        }
    }

    /**
     * Told on the handler's thread how the write ended: null on success, else the failure.
     */
    public interface FileWriteCallback {
        void onFileWritten(Exception exception);
    }
}
