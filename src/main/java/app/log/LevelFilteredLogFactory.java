/*
 * Decorates another LogFactory so that each logger it creates drops messages below a minimum
 * level. create wraps the delegate's logger in the inner LevelFilteredLogger, which reads the
 * outer minLevel, and every log method forwards only when isEnabled passes.
 */
package app.log;

public class LevelFilteredLogFactory implements LogFactory {

   public final LogFactory delegate;
   public final LogLevel    minLevel;

   public LevelFilteredLogFactory(LogFactory delegate, LogLevel minLevel) {
      this.delegate = delegate;
      // Substituting DEBUG for null keeps minLevel non-null, so the compareTo call in isEnabled
      // cannot fail on a missing threshold.
      this.minLevel = minLevel != null ? minLevel : LogLevel.DEBUG;
   }

   @Override
   public Logger create(final String name) {
      return new LevelFilteredLogger(delegate.create(name));
   }

   public class LevelFilteredLogger implements Logger {

      public final Logger delegate;

      public LevelFilteredLogger(final Logger delegate) {
         this.delegate = delegate;
      }

      @Override
      public void log(final LogLevel level, final Object msg) {
         if (isEnabled(level)) {
            delegate.log(level, msg);
         }
      }

      @Override
      public void logArgs(final LogLevel level, final String fmt, final Object arg0, final Object arg1) {
         if (isEnabled(level)) {
            delegate.logArgs(level, fmt, arg0, arg1);
         }
      }

      @Override
      public void logArg(final LogLevel level, final String fmt, final Object arg) {
         if (isEnabled(level)) {
            delegate.logArg(level, fmt, arg);
         }
      }

      @Override
      public boolean isEnabled(final LogLevel level) {
         // A level passes only when minLevel compares at or below it and the wrapped logger also
         // enables it; either side can veto the message.
         return minLevel.compareTo(level) <= 0
            && delegate.isEnabled(level);
      }

      @Override
      public void logVarArgs(final LogLevel level, final String fmt, final Object... args) {
         if (isEnabled(level)) {
            delegate.logVarArgs(level, fmt, args);
         }
      }
   }
}
