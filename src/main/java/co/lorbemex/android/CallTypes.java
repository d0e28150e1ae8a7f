/*
 * Converts call type codes 1 to 7 to their names and back, and groups codes 3 to 7 as direct or
 * IVR calls. toTypeName throws a NullPointerException for any other code, while fromTypeName
 * returns 0 when no name matches.
 */
package co.lorbemex.android;

public final class CallTypes {

    public static final String getTypeName(int type) {
        return toTypeName(type);
    }

    public static final boolean isDirectOrIvr(int source) {
        return source == 4
                || source == 5
                || source == 3
                || source == 6
                || source == 7;
    }

    public static String toTypeName(int type) {
        switch (type) {
            case 1:
                return "IncomingCall";
            case 2:
                return "ScheduledCall";
            case 3:
                return "DirectCall";
            case 4:
                return "IvrCall";
            case 5:
                return "InAppIvrCall";
            case 6:
                return "NumberedIncomingCall";
            case 7:
                return "NumberedScheduledCall";
            default:
                throw null;
        }
    }

    public static int fromTypeName(String typeName) {
        // Each type copyFirst yields must be a code that toTypeName accepts, or the lookup throws;
        // the name comparison is case-sensitive.
        for (int type : NumberArrays.copyFirst(7)) {
            String name = toTypeName(type);
            if (name.equals(typeName)) {
                return type;
            }
        }
        return 0;
    }
}
