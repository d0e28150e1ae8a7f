// Stand-in for the affiliate attribution SDK's post-install listener (SDK not served).
package vy;

import android.content.Intent;

public interface b0_2 {
    /** The deferred deep link, or the error that stopped its lookup. */
    void a(Intent intent, Throwable exception);
}
