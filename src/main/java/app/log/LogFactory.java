/*
 * Each Logger takes a level with either a plain message or a format with one, two or any number of
 * arguments. isEnabled reports whether a level is output, which callers can check before
 * formatting.
 */
package app.log;

/**
 * Creates the named loggers that Log2 writes through.
 */
public interface LogFactory {
   Logger create(String name);

   interface Logger {
      void log(LogLevel level, Object msg);

      void logArg(LogLevel level, String fmt, Object arg);

      void logArgs(LogLevel level, String fmt, Object arg0, Object arg1);

      void logVarArgs(LogLevel level, String fmt, Object... args);

      boolean isEnabled(LogLevel level);
   }
}
