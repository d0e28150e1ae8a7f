/*
 * Toggles a details section of the challenge screen on each click. If the content view is not
 * visible, it is shown and its label gets the minus icon at the end; otherwise the content is set
 * to gone and the label gets the plus icon. The two static counters are rewritten on every click
 * through bit arithmetic, but their values never change which views are shown.
 */
package com.solretix.a;

import android.view.View;

import com.solretix.cardinalmobilesdk.R;

final class DetailsToggleListener implements View.OnClickListener {
    // Counters that drive the opaque branch checks in this class.
    private static int branchState;
    private static int branchSeed = 1;
    /**
     * Activity whose details views are read and changed through its static accessors; it is set
     * once in the constructor.
     */
    private ChallengeActivity activity;

    public DetailsToggleListener(ChallengeActivity challengeActivity) {
        this.activity = challengeActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = branchSeed;
        int i2 = (i & 61) + (i | 61);
        branchState = i2 % 128;
        int i3 = i2 % 2;
        // Visibility 0 is View.VISIBLE; any other value, such as INVISIBLE or GONE, is treated as
        // collapsed and takes the expand path.
        if ((ChallengeActivity.getDetailsContent(this.activity).getVisibility() == 0 ? 0 : 1) != 0) {
            ChallengeActivity.getDetailsContent(this.activity).setVisibility(0);
            ChallengeActivity.getDetailsLabel(this.activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.minus, 0);
            int i4 = branchState;
            int i5 = (i4 ^ 25) + ((i4 & 25) << 1);
            branchSeed = i5 % 128;
            int i6 = i5 % 2;
            return;
        }
        int i7 = branchSeed;
        int i8 = i7 & ~27 | ~i7 & 27;
        int i9 = (i7 & 27) << 1;
        int i10 = (i8 & i9) + (i9 | i8);
        branchState = i10 % 128;
        int i11 = i10 % 2;
        // 8 is View.GONE, so the collapsed content takes no layout space; the icon goes in the end
        // position, and 0 means no drawable in the other three.
        ChallengeActivity.getDetailsContent(this.activity).setVisibility(8);
        ChallengeActivity.getDetailsLabel(this.activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
        int i12 = branchSeed;
        int i13 = i12 & 83;
        int i14 = (i12 ^ 83 | i13) << 1;
        int i15 = -((i12 | 83) & ~i13);
        int i16 = (i14 ^ i15) + ((i15 & i14) << 1);
        branchState = i16 % 128;
        int i17 = i16 % 2;
    }
}
