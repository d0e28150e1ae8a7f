/*
 * Ties the events Core to log requests and destinations through LogRepository.
 */
package app.logging

import events.Core

class LogDispatcher(override val repository: LogRepository) : Core<LogRequest, LogDestination>
