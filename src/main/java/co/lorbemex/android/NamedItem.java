package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Item with an id and a name.
 */
public final class NamedItem {
    /**
     * A boxed Integer, so an absent id stays null rather than 0; callers must check.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    /**
     * Gets the id.
     *
     * @return The id.
     */
    public final Integer getId() {
        return id;
    }

    /**
     * Gets the name.
     *
     * @return The name.
     */
    public final String getName() {
        return name;
    }
}
