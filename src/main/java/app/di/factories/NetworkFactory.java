/*
 * Builds a Network from the Response's provider for HttpClient, so the client is handed over as a
 * provider instead of being fetched here.
 */
package app.di.factories;

import client.HttpClient;
import client.Network;
import components.Core;
import components.Response;

public final class NetworkFactory implements Core {

   public final static NetworkFactory INSTANCE = new NetworkFactory();

   @Override
   public final Object provide(Response response) {
      return new Network(
            response.getProvider(HttpClient.class));
   }
}
