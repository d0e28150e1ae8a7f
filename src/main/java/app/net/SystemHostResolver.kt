/*
 * Resolves hosts through InetAddress.getByName, which accepts literal IP addresses as well as
 * names.
 */
package app.net

import java.net.InetAddress
import java.net.UnknownHostException

class SystemHostResolver : HostResolver {
    @Throws(UnknownHostException::class)
    override fun resolve(host: String): InetAddress = InetAddress.getByName(host)
}
