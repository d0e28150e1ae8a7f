/*
 * Builds plain UDP sockets and packets. Each packet spans the whole buffer from offset zero, so a
 * receive fills up to buffer.size bytes and a send transmits every byte.
 */
package app.net

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException

class DefaultSocketFactory : SocketFactory {

    @Throws(SocketException::class)
    override fun createSocket(): DatagramSocket = DatagramSocket()

    override fun createReceivePacket(buffer: ByteArray): DatagramPacket =
        DatagramPacket(buffer, buffer.size)

    override fun createSendPacket(buffer: ByteArray, address: InetAddress, port: Int): DatagramPacket =
        DatagramPacket(buffer, buffer.size, address, port)
}
