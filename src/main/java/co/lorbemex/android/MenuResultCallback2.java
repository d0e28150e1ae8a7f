/*
 * Turns a breadcrumb lookup into an email deflection on the presenter's view. It uses the key,
 * language and menu fixed at construction. On success the breadcrumb becomes the subject; on error
 * the menu's own name is used instead. Either way nothing happens once the view is detached.
 */
package co.lorbemex.android;

import co.lorbemex.android.clean.entity.menu.Menu;

/**
 * Callback to handle repository result.
 */
public final class MenuResultCallback2 implements UseCase.ResultCallback {
    public final MenuPresenter owner;
    public final String key;
    public final String language;
    public final Menu menu;

    /**
     * Constructor.
     */
    public MenuResultCallback2(MenuPresenter owner, String key, String language, Menu menu) {
        this.owner = owner;
        this.key = key;
        this.language = language;
        this.menu = menu;
    }

    @Override
    public final void onSuccess(Object obj) {
        // The cast relies on the use case delivering a BreadcrumbResult, as MenuUseCase2 does.
        final MenuUseCase2.BreadcrumbResult result = (MenuUseCase2.BreadcrumbResult) obj;
        // A result that arrives after the view has detached is dropped.
        if (!owner.view.isAttached()) return;
        owner.view.deflectToEmailWithSubject(key, result.breadcrumb, language);
    }

    @Override
    public final void onError() {
        if (!owner.view.isAttached()) return;
        // In case of failure, send the name instead of showing blank.
        owner.view.deflectToEmailWithSubject(key, menu.getName(), language);
    }
}
