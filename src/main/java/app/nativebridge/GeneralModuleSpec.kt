/*
 * Contract between the React Native delegate and the module: two suspending promise-based calls,
 * plus error filters. shouldLogError and shouldTrackError both defer to shouldReport, which
 * defaults to true, so overriding shouldReport alone changes both decisions.
 */
package app.nativebridge

import com.mirobex.reactnative.appgeneral.VisitorIdentifierResponse
import react.promise.PromiseCallback

interface GeneralModuleSpec {
   public suspend fun notifyNovusStarted(api: PromiseCallback<NoOpResult>)

   public fun shouldLogError(throwable: Throwable): Boolean {
      return shouldReport(throwable);
   }

   public fun shouldReport(throwable: Throwable): Boolean {
      return true;
   }

   public suspend fun getVisitorId(api: PromiseCallback<VisitorIdentifierResponse>)

   public fun shouldTrackError(throwable: Throwable): Boolean {
      return shouldReport(throwable);
   }
}
