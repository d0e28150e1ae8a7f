/*
 * Event repository specialised to log requests keyed by LogDestination.
 */
package app.logging

import events.EventRepository

interface LogRepository : EventRepository<LogRequest, LogDestination>
