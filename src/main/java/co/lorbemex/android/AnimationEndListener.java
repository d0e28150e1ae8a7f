/*
 * When message audio finishes, marks the call id as handled in the player, resets the playing call
 * id to 0 and runs the player's finish callback if one is set.
 */
package co.lorbemex.android;

public final class AnimationEndListener implements MessageAudioController.OnCompleteListener {

    public final AudibleMessagePlayer player;
    public final int callId;

    public AnimationEndListener(AudibleMessagePlayer player, int callId) {
        this.player = player;
        this.callId = callId;
    }

    @Override
    public final void onComplete() {
        player.getHandledMessages().append(callId, true);
        player.setPlayingCallId(0);
        // The finish callback is optional, so a player with none set would throw here without this
        // check.
        if (player.getOnPlaybackFinished() != null) {
            player.getOnPlaybackFinished().invoke();
        }
    }
}
