/*
 * Helpers for log message objects whose text is produced only when toString is called.
 * stackTraceMessage wraps a throwable in such a LazyMessage, so its stack trace is rendered only
 * if a logger stringifies the message.
 */
package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class Logs
{
    public static Object lazyMessage(final MessageSupplier supplier)
    {
        return new LazyMessage(supplier);
    }

    public static Object unwrapThrowable(final Throwable thr)
    {
        return thr;
    }

    public static Object stackTraceMessage(final Throwable thr)
    {
        if (thr == null)
        {
            // A null throwable yields null rather than a LazyMessage.
            return null;
        }

        return lazyMessage(new MessageSupplier()
        {
            @Override
            public String get()
            {
                // The full trace is printed into an in-memory writer and rebuilt on every toString
                // call, with no caching.
                StringWriter writer = new StringWriter();
                thr.printStackTrace(new PrintWriter(writer));
                return writer.toString();
            }
        });
    }

    public interface MessageSupplier
    {
        String get();
    }

    public static final class LazyMessage
    {
        public final MessageSupplier supplier;

        public LazyMessage(final MessageSupplier supplier)
        {
            this.supplier = supplier;
        }

        @Override
        public String toString()
        {
            return supplier.get();
        }
    }
}
