/*
 * Returns whatever Service.create() yields and ignores the Response; ConfigFactory later resolves
 * Service from the Response to build its Config.
 */
package app.di.factories;

import client.Service;
import components.Core;
import components.Response;

public final class ServiceFactory implements Core {

   public final static ServiceFactory INSTANCE = new ServiceFactory();

   @Override
   public final Object provide(Response response) {
      return Service.create();
   }
}
