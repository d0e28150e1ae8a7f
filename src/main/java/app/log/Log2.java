/*
 * Thin facade that fixes the LogLevel for each call and forwards to a single Logger created from a
 * LogFactory for the tag. The no-argument create uses LogRegistry's factory and an empty tag;
 * factory and tag are kept only as fields. No level check happens here, so filtering is left to
 * the sink.
 */
package app.log;

public final class Log2
{
    public final String       tag;
    public final LogFactory factory;
    public final LogFactory.Logger        sink;

   public Log2(String tag, LogFactory factory, LogFactory.Logger sink) {
      this.tag = tag;
      this.factory = factory;
      this.sink = sink;
   }

    
    public static Log2 create()
    {
        return create(LogRegistry.getFactory(), "");
    }

    
    public static Log2 create(LogFactory factory, String tag)
    {
        // The sink is obtained from the factory once, at creation, and this Log2 keeps using that
        // same Logger afterwards.
        return new Log2(tag, factory, factory.create(tag));
    }

    
    /**
     * Callers can test this before building costly message arguments; the answer comes solely from
     * the sink.
     */
    public boolean isEnabled(LogLevel level)
    {
        return this.sink.isEnabled(level);
    }

    
    public void debug(Object msg)
    {
        this.sink.log(LogLevel.DEBUG, msg);
    }

    
    /**
     * The pattern and argument go to the sink unformatted; nothing is substituted in this class.
     */
    public void debugArg(String message, Object arg)
    {
        this.sink.logArg(LogLevel.DEBUG, message, arg);
    }

    
    public void debugArgs(String message, Object arg1, Object arg2)
    {
        this.sink.logArgs(LogLevel.DEBUG, message, arg1, arg2);
    }

    
    public void debugVarArgs(String message, Object... args)
    {
        this.sink.logVarArgs(LogLevel.DEBUG, message, args);
    }

      /**
       * The error, info and warn helpers mirror the debug ones and differ only in the LogLevel
       * they pass.
       */
      public void error(Object msg) {
         this.sink.log(LogLevel.ERROR, msg);
      }

    
    public void errorArg(String message, Object arg)
    {
        this.sink.logArg(LogLevel.ERROR, message, arg);
    }

    
    public void errorArgs(String message, Object arg1, Object arg2)
    {
        this.sink.logArgs(LogLevel.ERROR, message, arg1, arg2);
    }

    
    public void errorVarArgs(String message, Object... args)
    {
        this.sink.logVarArgs(LogLevel.ERROR, message, args);
    }

      public void info(Object msg) {
         this.sink.log(LogLevel.INFO, msg);
      }

    
    public void infoArg(String message, Object arg)
    {
        this.sink.logArg(LogLevel.INFO, message, arg);
    }

    
    public void infoArgs(String message, Object arg1, Object arg2)
    {
        this.sink.logArgs(LogLevel.INFO, message, arg1, arg2);
    }

      public void warn(Object msg) {
         this.sink.log(LogLevel.WARN, msg);
      }

    
    public void warnArg(String message, Object arg)
    {
        this.sink.logArg(LogLevel.WARN, message, arg);
    }

    
    public void warnArgs(String message, Object arg1, Object arg2)
    {
        this.sink.logArgs(LogLevel.WARN, message, arg1, arg2);
    }

    
    public void warnVarArgs(String message, Object... args)
    {
        this.sink.logVarArgs(LogLevel.WARN, message, args);
    }
}
