/*
 * Keeps one lazily created shared instance that passes logging and configuration calls up to the
 * superclass. When the inherited init flag is set, it first sets the inherited static handler and
 * tag. Before and after delegating, every method steps two static counters modulo 128. In several
 * methods the parity of a fresh sum decides whether the call returns or throws. All callers share
 * the counters, and nothing locks them.
 */
package com.solretix.a;

public class setProgressTintList extends setLetterSpacing {
    /**
     * Volatile, so the double-checked lock in getInstance() hands other threads a fully built
     * object.
     */
    private static volatile setProgressTintList Cardinal = null;
    // Counters stepped on every call; an odd or even result picks the path taken.
    private static int cca_continue = 0;
    private static int getSDKVersion = 1;

    private setProgressTintList() {
        // Refuses to build a second object once the shared one has been stored.
        if (Cardinal != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance.");
        }
    }

    public static setProgressTintList getInstance() {
        if (Cardinal == null) {
            synchronized (setProgressTintList.class) {
                // Checked again under the class lock, so two threads that both saw null still
                // create only one instance.
                if (Cardinal == null) {
                    Cardinal = new setProgressTintList();
                }
            }
        }
        return Cardinal;
    }

    public final void Cardinal() {
        int i = cca_continue;
        // This equals i + 39, so from the starting value 0 it stores 39 into getSDKVersion.
        int i2 = ((i | 39) << 1) - (i ^ 39);
        getSDKVersion = i2 % 128;
        super.cca_continue(null);
        int i3 = getSDKVersion;
        cca_continue = ((i3 & 110) + (i3 | 110) - 1) % 128;
    }

    public final void cca_continue(String str, String str2) {
        int i = getSDKVersion;
        int i2 = ((i & 55) ^ (i | 55)) + (((i | 55) & (i & 55)) << 1);
        cca_continue = i2 % 128;
        // The handler and tag are installed and the strings passed up only when the inherited init
        // flag is set; otherwise the strings are dropped.
        if (setLetterSpacing.init) {
            setLetterSpacing.configure = new setIndeterminateTintBlendMode().cca_continue_2;
            setLetterSpacing.getInstance = "EMVCoLoggerV1";
            super.configure(str, str2, null);
            cca_continue = (getSDKVersion + 57) % 128;
        }
        int i4 = getSDKVersion;
        int i5 = (i4 & 49) + (i4 | 49);
        cca_continue = i5 % 128;
        // i5 is getSDKVersion + 49, so an even getSDKVersion gives an odd sum and the call ends by
        // throwing.
        if (i5 % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void configure() {
        int i = getSDKVersion;
        int i2 = ((i & 101) ^ (i | 101)) + (((i | 101) & (i & 101)) << 1);
        cca_continue = i2 % 128;
        // Parity is taken before super.configure() so the superclass still runs; an odd sum then
        // fails afterward on the division by zero.
        boolean fail = i2 % 2 != 0;
        super.configure();
        if (fail) {
            int i3 = 38 / 0;
        }
        int i4 = getSDKVersion;
        cca_continue = (((i4 | 97) << 1) - (i4 ^ 97)) % 128;
    }

    @Override
    public final setLineBreakStyle init() {
        int i = getSDKVersion;
        int i2 = (i ^ 75) + ((i & 75) << 1);
        cca_continue = i2 % 128;
        // An even sum returns the superclass result, while an odd one still runs super.init() and
        // then throws.
        if (!(i2 % 2 != 0)) {
            return super.init();
        }
        super.init();
        throw null;
    }

    public final void getInstance(String str, String str2) {
        int i = cca_continue;
        int i2 = ((i | 116) << 1) - (i ^ 116) - 1;
        getSDKVersion = i2 % 128;
        if (setLetterSpacing.init) {
            setLetterSpacing.configure = new setIndeterminateTintBlendMode().cca_continue_2;
            setLetterSpacing.getInstance = "EMVCoLoggerV1";
            super.getInstance(str, str2, null);
            int i3 = getSDKVersion;
            cca_continue = (((i3 | 99) << 1) - (i3 ^ 99)) % 128;
        }
        int i4 = getSDKVersion;
        int i5 = ((i4 | 83) << 1) - (i4 ^ 83);
        cca_continue = i5 % 128;
        if (i5 % 2 != 0) {
            throw null;
        }
    }

    public final void getInstance(setImageTintMode mode) {
        int i = cca_continue;
        // This equals i + 115, so from a cca_continue of 0 it gives 115, which is odd and takes
        // the path below.
        int i2 = (i & 116) + (i | 116) - 1;
        getSDKVersion = i2 % 128;
        // Only an odd sum unpacks the mode. The even path reads mode.configure and throws, so a
        // null mode fails on both paths.
        if (i2 % 2 != 0) {
            String valueOf = String.valueOf(mode.configure);
            String str = mode.init;
            if (setLetterSpacing.init) {
                setLetterSpacing.configure = new setIndeterminateTintBlendMode().cca_continue_2;
                setLetterSpacing.getInstance = "EMVCoLoggerV1";
                super.configure(valueOf, str, null);
                int i3 = cca_continue;
                getSDKVersion = (((i3 | 99) & ~(i3 & 99)) + ((i3 & 99) << 1)) % 128;
            }
            int i4 = cca_continue;
            getSDKVersion = ((i4 & 117) + (i4 | 117)) % 128;
            return;
        }
        String.valueOf(mode.configure);
        throw null;
    }
}
