/*
 * Declares hostname lookup that fails with UnknownHostException when a name cannot be resolved.
 */
package app.net

import java.net.InetAddress
import java.net.UnknownHostException

interface HostResolver {
    @Throws(UnknownHostException::class)
    fun resolve(host: String): InetAddress
}
