/*
 * Builds a ClientTokenProvider from the Environment resolved through the Response; TrackerFactory
 * builds its Tracker from the same Environment type.
 */
package app.di.factories;

import client.Environment;
import components.Core;
import components.Response;
import tokens.ClientTokenProvider;

public final class DataSourceFactory implements Core {

   public final static DataSourceFactory INSTANCE = new DataSourceFactory();

   @Override
   public final Object provide(Response response) {
      return new ClientTokenProvider(
            response.get(Environment.class));
   }
}
