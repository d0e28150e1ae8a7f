/*
 * Expands or collapses an expandable section of the challenge screen on each click, much like the
 * details toggle. Visible content is hidden and marked with the plus icon; anything else is shown
 * with the minus icon. Static counters are updated by bit arithmetic around each branch, and on
 * the expand path the parity of the new seed decides how the method ends.
 */
package com.solretix.a;

import android.view.View;

import com.solretix.cardinalmobilesdk.R;

final class ExpandCollapseListener implements View.OnClickListener {
    // Counters that drive the opaque branch checks in this class.
    private static int branchSeed = 1;
    private static int branchState;
    private ChallengeActivity activity;

    public ExpandCollapseListener(ChallengeActivity challengeActivity) {
        this.activity = challengeActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = branchSeed;
        int i2 = i ^ 17;
        int i3 = ((i & 17 | i2) << 1) - i2;
        branchState = i3 % 128;
        int i4 = i3 % 2;
        // The ternary maps VISIBLE to 90 and any other state to 7, so the branch below runs only
        // when the content is currently VISIBLE.
        if ((ChallengeActivity.getExpandableContent(this.activity).getVisibility() == 0 ? 90 : 7) != 7) {
            int i5 = branchSeed;
            int i6 = i5 & 49;
            int i7 = -(-(i5 | 49));
            int i8 = (i6 ^ i7) + ((i7 & i6) << 1);
            branchState = i8 % 128;
            int i9 = i8 % 2;
            ChallengeActivity.getExpandableContent(this.activity).setVisibility(8);
            ChallengeActivity.getExpandableLabel(this.activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.plus, 0);
            int i10 = branchSeed;
            int i11 = ((i10 ^ 91 | i10 & 91) << 1) - ~-(~i10 & 91 | i10 & ~91) - 1;
            branchState = i11 % 128;
            int i12 = i11 % 2;
            return;
        }
        ChallengeActivity.getExpandableContent(this.activity).setVisibility(0);
        ChallengeActivity.getExpandableLabel(this.activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.minus, 0);
        int i13 = branchState;
        int i14 = i13 & 71;
        int i15 = i13 ^ 71 | i14;
        // With branchState 0: i14 = 0, i15 = 71 and i16 = (0 & 71) + (71 | 0) = 71, so branchSeed
        // becomes 71.
        int i16 = (i14 & i15) + (i15 | i14);
        branchSeed = i16 % 128;
        // Only an odd i16 leads to the normal return.
        if ((i16 % 2 == 0 ? 92 : 26) != 92) {
            return;
        }
        throw null;
    }
}
