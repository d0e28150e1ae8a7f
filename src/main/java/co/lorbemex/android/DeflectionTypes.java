package co.lorbemex.android;

/**
 * Names of the deflection types a channel can be offered under, by their numeric type.
 */
public final class DeflectionTypes {

    private DeflectionTypes() {
    }

    /**
     * 1 is the after-hours deflection and 2 the over-capacity one; any other type has no name.
     */
    public static String nameOf(int type) {
        switch (type) {
            case 1:
                return "after_hour_deflection";
            case 2:
                return "over_capacity_deflection";
            default:
                return "";
        }
    }
}
