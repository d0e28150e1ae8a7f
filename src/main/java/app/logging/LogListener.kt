/*
 * Listener type that receives every kind of LogRequest as an event.
 */
package app.logging

import events.EventListener

interface LogListener : EventListener<LogRequest>
