package co.lorbemex.android

internal class MenuAvailabilityUpdater(private val target: MenuChannelLauncher) : Function1<Any?, Unit> {
    override fun invoke(menuUseCaseResponse: Any?) {
        val response = menuUseCaseResponse as MenuUseCase.MenuResponse
        // Elvis binds tighter than &&. Null or empty menus, or a non-root response, give false.
        val isLeafMenu = response.isRoot && response.menus?.getOrNull(0)?.isLeaf ?: false

        target.voiceCallEnabled = isLeafMenu
    }

}
