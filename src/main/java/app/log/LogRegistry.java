package app.log;

/**
 * Holds the factory Log2.create() uses; no logging backend is registered, so it is silent.
 */
public final class LogRegistry {
   private static final LogFactory factory = NoOpLogFactory.INSTANCE;

   private LogRegistry() {}

   public static LogFactory getFactory() {
      return factory;
   }
}
