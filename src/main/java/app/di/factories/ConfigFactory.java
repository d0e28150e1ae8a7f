/*
 * Wraps the Service resolved from the Response in a new Config on each provide call;
 * ServiceFactory in this package is what builds Service values.
 */
package app.di.factories;

import client.Config;
import client.Service;
import components.Core;
import components.Response;

public final class ConfigFactory implements Core {

   public final static ConfigFactory INSTANCE = new ConfigFactory();

   @Override
   public final Object provide(Response response) {
      return new Config(
            response.get(Service.class));
   }
}
