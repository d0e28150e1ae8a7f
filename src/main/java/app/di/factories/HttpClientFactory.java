/*
 * Returns a new HttpClient on every provide call and reads nothing from the Response;
 * NetworkFactory depends on this type.
 */
package app.di.factories;

import client.HttpClient;
import components.Core;
import components.Response;

public final class HttpClientFactory implements Core {

   public final static HttpClientFactory INSTANCE = new HttpClientFactory();

   @Override
   public final Object provide(Response response) {
      return new HttpClient();
   }
}
