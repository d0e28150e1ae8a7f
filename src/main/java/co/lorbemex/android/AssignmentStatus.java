/*
 * Lists the assignment states, each keeping the lowercase string it stands for in value, such as
 * va_assigned for VaAssigned.
 */
package co.lorbemex.android;

public enum AssignmentStatus {
    Queued("queued"),
    Assigned("assigned"),
    Dismissed("dismissed"),
    Finished("finished"),
    Canceled("canceled"),
    Failed("failed"),
    VaAssigned("va_assigned"),
    VaDismissed("va_dismissed");

    public final String value;

    AssignmentStatus(String id) {
        value = id;
    }
}
