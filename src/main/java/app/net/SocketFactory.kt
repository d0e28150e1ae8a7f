/*
 * Puts creation of the UDP socket and its receive and send packets behind one interface. Only
 * createSocket declares SocketException.
 */
package app.net

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException

interface SocketFactory {
    @Throws(SocketException::class)
    fun createSocket(): DatagramSocket

    fun createReceivePacket(buffer: ByteArray): DatagramPacket

    fun createSendPacket(buffer: ByteArray, address: InetAddress, port: Int): DatagramPacket
}
