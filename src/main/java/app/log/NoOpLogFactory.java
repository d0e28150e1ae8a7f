/*
 * Logging factory that discards everything: create returns the shared NoOpLogger for any name,
 * whose log methods do nothing and whose isEnabled always returns false, so callers that check it
 * first skip building messages entirely.
 */
package app.log;

public final class NoOpLogFactory implements LogFactory
{
    public static NoOpLogFactory INSTANCE = new NoOpLogFactory();

    @Override
    public Logger create(final String name)
    {
        return NoOpLogger.INSTANCE;
    }

    public static final class NoOpLogger implements Logger
    {
        public static NoOpLogger INSTANCE = new NoOpLogger();

        @Override
        public void log(final LogLevel level, final Object msg) {}

        @Override
        public void logArgs(final LogLevel level, final String fmt, final Object arg0, final Object arg1) {}

        @Override
        public void logArg(final LogLevel level, final String fmt, final Object arg) {}

        @Override
        public boolean isEnabled(final LogLevel level)
        {
            return false;
        }

        @Override
        public void logVarArgs(final LogLevel level, final String fmt, final Object... args) {}
    }
}
