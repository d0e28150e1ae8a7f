/*
 * Fetches the menu root for a language and optional direct-access key over HTTP and reports it
 * through a ResultCallback. The response callback turns the menu array and a direct-access header
 * into a MenuRoot.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.Menu
import co.lorbemex.android.clean.entity.menu.MenuRoot

import java.lang.ref.WeakReference

internal class MenuRepository(
    private val api: ApiProvider
) : MenuDataSource {

    override fun getSelectedMenuId(key: String?): Int {
        return 0
    }

    override fun saveSelectedMenuId(menuId: Int, key: String?) {

    }

    override fun saveMenuRoot(language: String, menuRoot: MenuRoot, key: String?) {

    }

    override fun clearMenuCache(key: String?) {

    }

    /**
     * The api must be a UjetApi, or the cast throws; a null directAccessKey is passed as it is to
     * addQueryParam.
     */
    override fun fetchMenuRoot(language: String, directAccessKey: String?,
                            callback: ResultCallback<MenuRoot>) {
        (api as UjetApi).apiRunner.enqueue(
            HttpRequest.RequestBuilder(api.baseUrl, "menus", HttpMethod.Get)
                .addQueryParam("lang", language)
                .addQueryParam("direct_access_key", directAccessKey)
                .build(),
            Array<Menu>::class.java,
            MenuFetchCallback(callback))
    }

    private class MenuFetchCallback(private val callback: ResultCallback<MenuRoot>) : ResultHandler<Array<Menu>> {
        /**
         * Both network failure and a non-200 status end in onEmpty, so callers never see an error
         * value.
         */
        override fun onFailure(request: HttpRequest, e: Throwable) {
            callback.onEmpty()
        }

        override fun onResponse(request: HttpRequest, response: HttpResult<Array<Menu>>) {
            if (response.statusCode == 200) {
                val menus: Array<Menu>? = response.body
                // Headers are read from the response's error field, and empty headers are used
                // when it is null.
                val headers: HttpHeaders = response.error ?: HttpHeaders()
                // Only the first value of the direct-access header is used; "true" in any letter
                // case gives true, and a missing header gives false.
                val directAccess: String? = headers.headers["Ujet-Direct-Access"]?.get(0)
                callback.onResult(MenuRoot(menus, directAccess?.toBoolean() == true))
            } else {
                callback.onEmpty()
            }
        }
    }

    companion object {
        var instanceRef: WeakReference<MenuRepository>? = null
    }
}
