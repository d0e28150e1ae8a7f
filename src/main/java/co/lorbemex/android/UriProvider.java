/*
 * Contract for anything that can supply a single Uri.
 */
package co.lorbemex.android;

import android.net.Uri;

public interface UriProvider {
    Uri getUri();
}
