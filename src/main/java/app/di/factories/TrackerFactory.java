/*
 * Creates a Tracker bound to the Environment resolved from the Response; ConfigSetFactory refers
 * to Tracker only through a provider, not through a direct call.
 */
package app.di.factories;

import client.Environment;
import components.Core;
import components.Response;
import tracking.Tracker;

public final class TrackerFactory implements Core {

   public final static TrackerFactory INSTANCE = new TrackerFactory();

   @Override
   public final Object provide(Response response) {
      return new Tracker(
            response.get(Environment.class));
   }
}
