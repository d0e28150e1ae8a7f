/*
 * Puts the challenge screen into a busy state, the reverse of ViewHideRunnable. It disables the
 * submit button, shows the progress view and makes the window ignore touches. Before that, an
 * existing and active secondary button is disabled. When the UI type is "01", counter parity sets
 * the input field's focusability. Bit arithmetic updates the static counters, and their parity
 * picks among branches.
 */
package com.solretix.a;

final class ViewRevealRunnable implements Runnable {
    // Counters that drive the opaque branch checks in this class.
    private static int branchSeed = 1;
    private static int branchState;
    private ChallengeActivity activity;

    public ViewRevealRunnable(ChallengeActivity challengeActivity) {
        this.activity = challengeActivity;
    }

    @Override
    public final void run() {
        int i = branchState;
        // i2 equals branchState + 123 by the identity 2(a | b) - (a ^ b) = a + b, so from the
        // initial 0 branchSeed becomes 123.
        int i2 = ((i | 123) << 1) - (i ^ 123);
        branchSeed = i2 % 128;
        int i3 = i2 % 2;
        if ((ChallengeActivity.getSecondaryButton(this.activity) != null ? 1 : 0) == 1) {
            int i4 = branchSeed;
            // i5 equals branchSeed + 51; continuing the trace, 123 + 51 = 174 is even and goes on
            // to the active check below.
            int i5 = (i4 ^ 52) + ((i4 & 52) << 1) - 0 - 1;
            branchState = i5 % 128;
            if ((i5 % 2 != 0 ? 80 : 52) != 52) {
                ChallengeActivity.isSecondaryButtonActive(this.activity);
                throw null;
            }
            if ((ChallengeActivity.isSecondaryButtonActive(this.activity) ? 73 : 46) != 46) {
                int i6 = branchSeed;
                int i7 = i6 & 19;
                int i8 = -(-(i6 ^ 19 | i7));
                int i9 = (i7 ^ i8) + ((i8 & i7) << 1);
                branchState = i9 % 128;
                int i10 = i9 % 2;
                ChallengeActivity.getSecondaryButton(this.activity).setEnabled(false);
                int i11 = branchSeed;
                int i12 = i11 & 121;
                int i13 = i11 ^ 121 | i12;
                int i14 = ((i12 | i13) << 1) - (i13 ^ i12);
                branchState = i14 % 128;
                int i15 = i14 % 2;
            }
        }
        if ((ChallengeActivity.getUiType(this.activity).equals("01") ? 1 : 0) == 1) {
            int i16 = branchSeed;
            int i17 = i16 & ~51 | ~i16 & 51;
            int i18 = -(-((i16 & 51) << 1));
            int i19 = (i17 ^ i18) + ((i18 & i17) << 1);
            branchState = i19 % 128;
            // An odd i19 makes the field focusable, and an even one makes it unfocusable.
            if ((i19 % 2 != 0 ? 76 : 9) != 9) {
                ChallengeActivity.getInputField(this.activity).setFocusable(true);
            } else {
                ChallengeActivity.getInputField(this.activity).setFocusable(false);
            }
            int i20 = branchSeed;
            int i21 = ((i20 | 8) << 1) - (i20 ^ 8) - 1;
            branchState = i21 % 128;
            int i22 = i21 % 2;
        }
        // With the submit button disabled, no new submission can start while the progress view is
        // shown.
        ChallengeActivity.getSubmitButton(this.activity).setEnabled(false);
        ChallengeActivity.getProgressView(this.activity).setVisibility(0);
        // setFlags(16, 16) sets FLAG_NOT_TOUCHABLE; the mask limits the change to that one bit.
        this.activity.getWindow().setFlags(16, 16);
        int i23 = branchState;
        int i24 = i23 & 69;
        int i25 = i24 - ~-(-(i23 ^ 69 | i24)) - 1;
        branchSeed = i25 % 128;
        int i26 = i25 % 2;
    }
}
