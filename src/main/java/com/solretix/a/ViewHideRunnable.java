/*
 * Takes the challenge screen out of its busy state, undoing ViewRevealRunnable. It hides the
 * progress view, clears the window's not-touchable flag and re-enables the submit button. Before
 * that, if a secondary button exists and the activity reports it active, counter parity decides
 * whether the button is enabled. When the UI type is "01", parity sets the input field's
 * focusability the same way.
 */
package com.solretix.a;

final class ViewHideRunnable implements Runnable {
    // Counters that drive the opaque branch checks in this class.
    private static int branchState;
    private static int branchSeed = 1;
    private ChallengeActivity activity;

    public ViewHideRunnable(ChallengeActivity challengeActivity) {
        this.activity = challengeActivity;
    }

    @Override
    public final void run() {
        int i = branchState + 68;
        // i2 reduces to branchState + 67, since i | -1 is -1 and -2 - ~i equals i - 1; with
        // branchState at its initial 0 that gives 67, so i3 is 28 and the first branch runs.
        int i2 = ((i | -1) << 1) - ~i;
        branchSeed = i2 % 128;
        int i3 = i2 % 2 == 0 ? 89 : 28;
        int i4 = 0;
        // The labelled block lets any failed check jump straight to the UI type step, skipping the
        // rest of the secondary button handling.
        updateSecondaryButton: {
            if (i3 != 89) {
                if ((ChallengeActivity.getSecondaryButton(this.activity) != null ? 1 : 0) != 1) {
                    break updateSecondaryButton;
                }
            } else {
                CustomButton button = ChallengeActivity.getSecondaryButton(this.activity);
                int i5 = 0 / 0;
                int i6 = button != null ? 0 : 1;
                if (i6 != 0) {
                    break updateSecondaryButton;
                }
            }
            int i7 = branchState;
            int i8 = i7 & 71;
            int i9 = i8 - ~(i7 ^ 71 | i8) - 1;
            branchSeed = i9 % 128;
            if ((i9 % 2 == 0 ? 3 : 70) != 3) {
                // Only an active secondary button goes on to have its enabled state set.
                if ((ChallengeActivity.isSecondaryButtonActive(this.activity) ? 54 : 32) == 32) {
                    break updateSecondaryButton;
                }
            } else {
                boolean active = ChallengeActivity.isSecondaryButtonActive(this.activity);
                int i10 = 52 / 0;
                int i11 = active ? 93 : 33;
                if (i11 == 33) {
                    break updateSecondaryButton;
                }
            }
            int i12 = branchState;
            int i13 = ((i12 ^ 51 | i12 & 51) << 1) - (~i12 & 51 | i12 & ~51);
            branchSeed = i13 % 128;
            // i13 equals branchState + 51, because twice (i12 | 51) minus (i12 ^ 51) is their sum;
            // an even result disables the button and an odd one enables it.
            if ((i13 % 2 == 0 ? 43 : 31) != 31) {
                ChallengeActivity.getSecondaryButton(this.activity).setEnabled(false);
            } else {
                ChallengeActivity.getSecondaryButton(this.activity).setEnabled(true);
            }
        }
        // Focusability changes only when the UI type string equals "01"; other types leave the
        // input field as it is.
        if ((ChallengeActivity.getUiType(this.activity).equals("01") ? 0 : 1) != 1) {
            int i14 = branchState;
            int i15 = i14 & 25;
            int i16 = (i14 | 25) & ~i15;
            int i17 = -(-(i15 << 1));
            int i18 = ((i16 | i17) << 1) - (i16 ^ i17);
            branchSeed = i18 % 128;
            // An even i18 makes the field unfocusable, and an odd one makes it focusable.
            if ((i18 % 2 == 0 ? 0 : 1) != 1) {
                ChallengeActivity.getInputField(this.activity).setFocusable(false);
            } else {
                ChallengeActivity.getInputField(this.activity).setFocusable(true);
            }
            int i19 = branchSeed;
            int i20 = i19 ^ 75;
            int i21 = (i19 & 75 | i20) << 1;
            int i22 = -i20;
            int i23 = ((i21 | i22) << 1) - (i21 ^ i22);
            branchState = i23 % 128;
            int i24 = i23 % 2;
        }
        // 8 is View.GONE; 16 is WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, so clearing it lets
        // the window receive touches again.
        ChallengeActivity.getProgressView(this.activity).setVisibility(8);
        this.activity.getWindow().clearFlags(16);
        ChallengeActivity.getSubmitButton(this.activity).setEnabled(true);
        int i25 = branchState;
        int i26 = (i25 & 23) + (i25 | 23);
        branchSeed = i26 % 128;
        // i26 equals branchState + 23, since (a & b) + (a | b) is a + b; only an odd result
        // reaches the normal return.
        if ((i26 % 2 == 0 ? 1 : i4) != 1) {
            return;
        }
        throw null;
    }
}
