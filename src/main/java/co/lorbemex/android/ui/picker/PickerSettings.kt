/*
 * Holds the item list, starting position and color resources for a picker, and carries them
 * between Android components as a Parcelable. Callers fill a Builder, and build copies every field
 * into a new instance. The parcel constructor rebuilds an instance from the list and five ints
 * that writeToParcel writes, in the same order.
 */
package co.lorbemex.android.ui.picker

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import co.lorbemex.android.ui.R

/**
 * Settings object for picker style.
 */
class PickerSettings : Parcelable {

    var items: List<String>? = null

    @ColorRes
    var colorTextCenter: Int = 0

    @ColorRes
    var colorTextNoCenter: Int = 0

    @ColorRes
    var backgroundColor: Int = 0

    var position: Int = 0

    @ColorRes
    var separatorColor: Int = 0

    private constructor(builder: Builder) {
        items = builder.mItems
        colorTextCenter = builder.colorTextCenter
        colorTextNoCenter = builder.colorTextNoCenter
        backgroundColor = builder.backgroundColor
        position = builder.position
        separatorColor = builder.separatorColor
    }

    private constructor(input: Parcel) {
        val items = this.items
        if (items != null) {
            input.readStringList(items as MutableList<String>)
        } else {
            // A new list is assigned to items first and then filled in place by readStringList.
            input.readStringList(ArrayList<String>().also { this.items = it })
        }
        // The five ints are read in exactly the order writeToParcel wrote them; swapping two lines
        // would silently mix up colors and position.
        colorTextCenter = input.readInt()
        colorTextNoCenter = input.readInt()
        backgroundColor = input.readInt()
        position = input.readInt()
        separatorColor = input.readInt()
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(items)
        dest.writeInt(colorTextCenter)
        dest.writeInt(colorTextNoCenter)
        dest.writeInt(backgroundColor)
        dest.writeInt(position)
        dest.writeInt(separatorColor)
    }

    class Builder {

        var mItems: List<String>? = null
        var position: Int = 0

        /**
         * Defaults to 0, while the text and background colors default to library color resources;
         * this and the text colors have no with-setter and are set by assigning the property.
         */
        @ColorRes
        var separatorColor: Int = 0

        @ColorRes
        var colorTextCenter: Int = R.color.ujet_primary

        @ColorRes
        var colorTextNoCenter: Int = R.color.ujet_disabled

        @ColorRes
        var backgroundColor: Int = R.color.ujet_background

        fun withItems(mItems: Array<String>, position: Int): Builder {

            // The array is copied into a new list, while the List overload keeps the caller's list
            // as given.
            this.mItems = mItems.toList()
            this.position = position

            return this
        }

        fun withItems(mItems: List<String>, position: Int): Builder {
            this.mItems = mItems
            this.position = position

            return this
        }

        fun withBackgroundColor(@ColorRes backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor

            return this
        }

        fun build() = PickerSettings(this)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery looks
         * up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PickerSettings> = object : Parcelable.Creator<PickerSettings> {
            override fun createFromParcel(source: Parcel): PickerSettings = PickerSettings(source)

            override fun newArray(size: Int): Array<PickerSettings?> = arrayOfNulls(size)
        }
    }
}
