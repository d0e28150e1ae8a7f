package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.channel.Channel

/**
 * Adds the channel when it exists and the condition is true; a null condition counts as false.
 */
fun ArrayList<Channel>.addIfEnabled(condition: Boolean?, channel: Channel?) {
    if (condition == true && channel != null) add(channel)
}

/**
 * True only when this flag is true and so is the other; a null flag counts as false.
 */
fun Boolean?.bothTrue(other: Boolean): Boolean = this == true && other
