/*
 * Declares one no-argument initialize method, which ListenerRegistry implements.
 */
package app.listener

interface Initializable {
    fun initialize()
}
