/*
 * Shows the soft keyboard for the challenge input field once a FocusChangeListener has posted this
 * runnable. It reaches the activity through the listener's this$0 field, takes the Context from
 * the activity's context reference, and looks up the input method service. When that service is
 * present, it calls showSoftInput on the input field with a flag chosen by counter parity.
 */
package com.solretix.a;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class FocusKeyboardRunnable implements Runnable {
    // Counters that drive the opaque branch checks in this class.
    private static int branchSeed = 1;
    private static int branchState;
    private FocusChangeListener this$1;

    public FocusKeyboardRunnable(FocusChangeListener focusChangeListener) {
        this.this$1 = focusChangeListener;
    }

    @Override
    public final void run() {
        int i = branchState;
        int i2 = 1;
        int i3 = (i ^ 46) + ((i & 46) << 1) - 1;
        branchSeed = i3 % 128;
        int i4 = i3 % 2;
        // input_method is the Context.INPUT_METHOD_SERVICE key, whose service is an
        // InputMethodManager.
        InputMethodManager inputMethodManager = (InputMethodManager) ((Context) ChallengeActivity.getContextReference(this.this$1.this$0).get()).getSystemService("input_method");
        if ((inputMethodManager != null ? 11 : 70) == 11) {
            int i5 = branchSeed + 124;
            // i6 reduces to branchSeed + 123, since i5 & ~0 is i5 and i5 | -1 is -1; an odd
            // branchSeed therefore gives an even i6.
            int i6 = (i5 & ~0) + (i5 | -1);
            branchState = i6 % 128;
            CustomEditText inputField;
            // An odd i6 passes flag 0; an even one keeps 1, InputMethodManager.SHOW_IMPLICIT.
            if ((i6 % 2 != 0 ? 34 : 5) != 5) {
                inputField = ChallengeActivity.getInputField(this.this$1.this$0);
                i2 = 0;
            } else {
                inputField = ChallengeActivity.getInputField(this.this$1.this$0);
            }
            inputMethodManager.showSoftInput(inputField, i2);
        }
        int i7 = branchSeed;
        int i8 = (i7 & 81) + (i7 | 81);
        branchState = i8 % 128;
        int i9 = i8 % 2;
    }
}
