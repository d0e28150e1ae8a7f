/*
 * Channel subclass that adds nothing, giving a concrete Channel type.
 */
package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.channel.Channel;

public final class DefaultChannel2 extends Channel {}
