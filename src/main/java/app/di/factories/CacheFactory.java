/*
 * Builds a Cache from the set of Cache.Entry values the Response yields for that type;
 * ConfigSetFactory in this package produces such entries.
 */
package app.di.factories;

import cache.Cache;
import components.Core;
import components.Response;

import java.util.Set;

public final class CacheFactory implements Core {

   public final static CacheFactory INSTANCE = new CacheFactory();

   @Override
   public final Object provide(Response response) {
      Set responseConfigDataSources = response.setOf(Cache.Entry.class);
      return new Cache(responseConfigDataSources);
   }
}
