/*
 * Chooses what the owner's view shows after a menu request. Only a root response whose first menu
 * either redirects or is a leaf with enabled channels leads elsewhere. Every other case, including
 * errors, non-root responses and an empty menu array, ends in showMenu(false).
 */
package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.Menu;
import co.lorbemex.android.clean.entity.menu.MenuContactOption;

public final class MenuOptionCallback implements UseCase.ResultCallback {
    public final SessionController owner;

    public MenuOptionCallback(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object r) {
        MenuUseCase3.MenuResponse response = (MenuUseCase3.MenuResponse) r;
        if (response.isRoot) {
            final Menu[] menus = response.menus;
            if (menus.length > 0) {
                Menu menu = menus[0];
                if (menu.getRedirect() != null) {
                    final MenuContactOption option = menu.getRedirect();
                    // The redirect kind is tested in the order URL, phone, message, voicemail, so
                    // an option that is both URL and phone maps to ChannelRedirectionWebsite;
                    // matching none of them gives ChannelNone.
                    owner.view.showLoadingState(option.isUrl() ? ChannelType.ChannelRedirectionWebsite :
                            option.isPhone() ? ChannelType.ChannelRedirectionPhoneCall :
                                    option.isMessage() ? ChannelType.ChannelRedirectionMessage :
                                    option.isVoicemail() ? ChannelType.ChannelRedirectionVoiceMail :
                                            ChannelType.ChannelNone);
                    return;
                } else if (menu.isLeaf()) {
                    // A leaf with no enabled channels does not return here and falls through to
                    // showMenu(false).
                    if (menu.getChannels().getEnabledChannels((CompanySettings) null).size() > 0) {
                        owner.view.showChannel();
                        return;
                    }
                }
            }
        }
        owner.view.showMenu(false);
    }

    @Override
    public final void onError() {
        owner.view.showMenu(false);
    }

}
