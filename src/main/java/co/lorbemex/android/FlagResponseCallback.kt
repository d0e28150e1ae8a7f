/*
 * Copies the menu response's isRoot flag onto the presenter, and falls back to false when the
 * request fails.
 */
package co.lorbemex.android

class FlagResponseCallback(val owner: MenuPresenter2) :
    UseCase.ResultCallback<MenuUseCase3.MenuResponse> {
    override fun onSuccess(menuResult: MenuUseCase3.MenuResponse) {
        owner.isRoot = menuResult.isRoot
    }

    override fun onError() {
        owner.isRoot = false
    }
}
