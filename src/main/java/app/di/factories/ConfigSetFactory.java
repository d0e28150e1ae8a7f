/*
 * Produces a Cache.Entry keyed by CacheKey.class whose value is the Response's provider for
 * Tracker, not a Tracker instance resolved at this point.
 */
package app.di.factories;

import cache.Cache;
import cache.CacheKey;
import components.Core;
import components.Response;
import tracking.Tracker;

public final class ConfigSetFactory implements Core {

   public final static ConfigSetFactory INSTANCE = new ConfigSetFactory();

   @Override
   public final Object provide(Response response) {
      return new Cache.Entry(
            CacheKey.class,
            response.getProvider(Tracker.class));
   }
}
