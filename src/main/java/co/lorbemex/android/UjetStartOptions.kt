package co.lorbemex.android

/**
 * Only Builder can create instances. Values are copied when build() runs, so later builder changes
 * don't affect options that were already built.
 */
class UjetStartOptions private constructor(builder: Builder) {
    /**
     * Returns the menu key or null
     */
    val menuKey: String? = builder.menuKey
    val ivrPhoneNumber: String? = builder.ivrPhoneNumber
    val ticketId: String? = builder.ticketId
    val unsignedCustomData: UjetCustomData? = builder.unsignedCustomData
    /**
     * Returns a preferred initial channel
     */
    val preferredChannel: UjetPreferredChannel? = builder.preferredChannel
    val isIvrMode: Boolean = builder.isIvrMode
    val isSkipSplash: Boolean = builder.isSkipSplash

    /**
     * The builder for [UjetStartOptions]
     */
    class Builder @JvmOverloads constructor() {
        /**
         * Until set, both flags are false and every other option is null.
         */
        internal var isIvrMode = false
        internal var isSkipSplash = false
        internal var ivrPhoneNumber: String? = null
        internal var menuKey: String? = null
        internal var preferredChannel: UjetPreferredChannel? = null
        internal var ticketId: String? = null
        internal var unsignedCustomData: UjetCustomData? = null

        /**
         * Create a [UjetStartOptions] object
         *
         * @return a [UjetStartOptions] object
         */
        fun build(): UjetStartOptions = UjetStartOptions(this)

        /**
         * Set the menu key
         *
         * @param menuKey menu key of the channel menu
         */
        fun setMenuKey(menuKey: String?): Builder {
            // Each setter returns the same builder for chaining. If a setter is called more than
            // once, the last call wins.
            this.menuKey = menuKey
            return this
        }

        /**
         * Set the IVR phone number
         *
         * @param ivrPhoneNumber IVR phone number
         */
        fun setIvrPhoneNumber(ivrPhoneNumber: String): Builder {
            // Unlike the other setters this one takes a non-null String, so it cannot reset the
            // number back to null.
            this.ivrPhoneNumber = ivrPhoneNumber
            return this
        }

        /**
         * Set the ticket id
         *
         * @param ticketId ticket id
         */
        fun setTicketId(ticketId: String?): Builder {
            this.ticketId = ticketId
            return this
        }

        /**
         * Set unsigned custom data
         *
         * @param unsignedCustomData unsigned custom data
         */
        fun setUnsignedCustomData(unsignedCustomData: UjetCustomData?): Builder {
            this.unsignedCustomData = unsignedCustomData
            return this
        }

        /**
         * Sets a preferred default channel
         *
         * @param preferredChannel a preferred initial channel
         */
        fun setPreferredChannel(preferredChannel: UjetPreferredChannel?): Builder {
            this.preferredChannel = preferredChannel
            return this
        }

        /**
         * Set whether IVR mode is enabled or not.
         *
         * @param ivrMode true to enable IVR mode, false otherwise
         */
        fun setIvrMode(ivrMode: Boolean): Builder {
            // This only stores the flag. No check is made that an IVR phone number was also set.
            isIvrMode = ivrMode
            return this
        }

        /**
         * Set whether the splash view is skipped or not.
         *
         * @param enabled true to skip the splash view, false otherwise
         */
        fun setSkipSplashEnabled(enabled: Boolean): Builder {
            isSkipSplash = enabled
            return this
        }
    }
}
