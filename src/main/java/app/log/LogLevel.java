package app.log;

/**
 * Declaration order is severity order, as LevelFilteredLogFactory compares them.
 */
public enum LogLevel {
   DEBUG,
   INFO,
   WARN,
   ERROR
}
