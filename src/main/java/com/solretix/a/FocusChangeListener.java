/*
 * Asks for the soft keyboard when the challenge input field gains focus. If the activity's input
 * field is enabled and focusable, it posts a FocusKeyboardRunnable to that field, so the keyboard
 * request runs from the view's message queue after the focus event has been handled. The parity of
 * the static counters gates whether this handling runs at all.
 */
package com.solretix.a;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {
    // Counters that drive the opaque branch checks in this class.
    private static int branchSeed = 1;
    private static int branchState;
    /**
     * Outer activity; FocusKeyboardRunnable also reads it through this field.
     */
    final ChallengeActivity this$0;

    public FocusChangeListener(ChallengeActivity challengeActivity) {
        this.this$0 = challengeActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = branchSeed;
        int i2 = i & 71;
        int i3 = 1;
        int i4 = ((i | 71) & ~i2) - ~-(-(i2 << 1)) - 1;
        branchState = i4 % 128;
        // With branchSeed at its initial 1, i4 = 70 - ~2 - 1 = 72, so branchState becomes 72 and
        // the even value enters the handling below.
        if ((i4 % 2 != 0 ? 0 : 1) == 1) {
            // Both must hold: z true means focus was gained, and the field must be enabled.
            if ((z ? 81 : 75) != 75 && (ChallengeActivity.getInputField(this.this$0).isEnabled() ? 19 : 88) != 88) {
                int i5 = branchSeed;
                int i6 = i5 & 77;
                int i7 = i6 + (i5 ^ 77 | i6);
                branchState = i7 % 128;
                int i8 = i7 % 2;
                // ViewRevealRunnable and ViewHideRunnable can change the field's focusability, so
                // the keyboard is requested only while it is focusable.
                if (ChallengeActivity.getInputField(this.this$0).isFocusable()) {
                    ChallengeActivity.getInputField(this.this$0).post(new FocusKeyboardRunnable(this));
                    int i9 = branchSeed + 21 - 1;
                    int i10 = ((i9 | -1) << 1) - ~i9;
                    branchState = i10 % 128;
                    int i11 = i10 % 2;
                }
            }
            int i12 = branchState;
            int i13 = (i12 ^ 80) + ((i12 & 80) << 1);
            int i14 = ~i13 + ((i13 & ~0) << 1);
            branchSeed = i14 % 128;
            if ((i14 % 2 != 0 ? 0 : i3) == 0) {
                return;
            }
            throw null;
        }
        throw null;
    }
}
