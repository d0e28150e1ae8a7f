/*
 * Picks the first available channel, in list order, that matches the preferred kind: voice or call
 * channels for a call preference, DefaultChannel2 for chat. Null comes back when there is no
 * preference, when the preference is None, when the list is null or empty, or when nothing
 * matches.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.lorbemex.android.clean.entity.menu.channel.Channel;

import java.util.List;

public final class ChannelSelector {

    @Nullable
    public static Channel selectChannel(@Nullable List<? extends Channel> channels,
                                  @Nullable UjetPreferredChannel preferredChannel) {
        if (preferredChannel == null) {
            return null;
        }
        //agent is available only in chat or call
        if (preferredChannel == UjetPreferredChannel.None) {
            return null;
        }

        if (channels == null || channels.isEmpty()) {
            return null;
        }
        Channel result = null;
        // Example: with a chat preference and a list holding a disabled DefaultChannel2 followed
        // by an enabled one, the first is skipped and the second is returned.
        for (Channel c : channels) {
            if (!elementAvailable(c)) {
                continue;
            }

            if (c instanceof VoiceChannel || c instanceof CallChannel) {
                if (preferredChannel == UjetPreferredChannel.UjetPreferredChannelCall) {
                    result = c;
                    break;
                }
            }
            if (c instanceof DefaultChannel2) {
                if (preferredChannel == UjetPreferredChannel.UjetPreferredChannelChat) {
                    result = c;
                    break;
                }
            }
        }
        return result;
    }

    private static boolean elementAvailable(@NonNull Channel channel) {
        // A channel counts as usable when it is enabled or its virtual agent is available.
        return channel.getEnabled() || channel.getVirtualAgentAvailable();
    }
}
