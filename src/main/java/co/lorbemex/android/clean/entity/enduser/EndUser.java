/*
 * End user profile holding an id, identifier, name, email and phone, plus a display name chosen
 * from them. Both constructors with arguments replace a null identifier or null email with an
 * empty string, while the no-argument constructor leaves every field at its default.
 */
package co.lorbemex.android.clean.entity.enduser;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * End User
 */

public class EndUser {
    @SerializedName("id")
    private int id;
    @SerializedName("identifier")
    private String identifier;
    @SerializedName("name")
    @NonNull
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phoneNumber;

    /**
     * phoneNumber is stored as given, possibly null, unlike identifier and email.
     */
    public EndUser(int id, String identifier, @NonNull String name, String email, String phoneNumber) {
        this.id = id;
        if (identifier == null) {
            identifier = "";
        }
        this.identifier = identifier;
        this.name = name;
        if (email == null) {
            email = "";
        }
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns "Customer" whenever the identifier is null or empty, even if a name is set.
     * Otherwise it prefers a non-empty name, then a non-empty email, then "Customer". name is read
     * without a null check, so it must be non-null once the identifier is non-empty.
     */
    @NonNull
    public final String getDisplayName() {
        if (identifier == null || identifier.length() == 0) {
            return "Customer";
        }
        if (name.length() > 0) {
            return name;
        }
        if (email != null && email.length() > 0) {
            return email;

        }

        return "Customer";
    }

    public final String getEmail() {
        return email;
    }

    public final String getIdentifier() {
        return identifier;
    }

    @NonNull
    public final String getName() {
        return name;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Delegates with id 0, so the same null-to-empty handling applies.
     */
    public EndUser(String str, @NonNull String name, String email, String phoneNumber) {
        this(0, str, name, email, phoneNumber);
    }

    @Keep
    public EndUser() {}
}
