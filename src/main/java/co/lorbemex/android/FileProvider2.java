/*
 * Supplies a File on request through its single getFile method.
 */
package co.lorbemex.android;

import java.io.File;

public interface FileProvider2 {
    File getFile();
}
