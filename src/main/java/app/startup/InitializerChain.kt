/*
 * Composite ApplicationInitializer that holds two queues, each run in the order entries were
 * added: one-shot initializers first, then configurations.
 */
package app.startup

import android.content.Context
import com.main.mirobex.MiroBexApplication.ApplicationInitializer
import java.util.LinkedList

class InitializerChain : ApplicationInitializer {
   /**
    * One-shot steps, emptied after a full pass.
    */
   private final val initializers: LinkedList<ApplicationInitializer>
   private final val configurations: LinkedList<ApplicationInitializer>

   init {
      this.initializers = LinkedList();
      this.configurations = LinkedList();
   }

   // Initializers run once and are dropped; configurations run on every call.
   public override fun initialize(context: Context) {
      val initializerIterator = this.initializers.iterator();

      while (initializerIterator.hasNext()) {
         // A step that calls addInitializer or addConfiguration while this loop runs makes the
         // LinkedList iterator throw ConcurrentModificationException.
         initializerIterator.next().initialize(context);
      }

      // If any initializer throws, this line is not reached, so the whole queue, including steps
      // that already ran, runs again on the next call.
      this.initializers.clear();
      val configurationIterator = this.configurations.iterator();

      while (configurationIterator.hasNext()) {
         configurationIterator.next().initialize(context);
      }
   }

   public fun addConfiguration(configuration: ApplicationInitializer) {
      this.configurations.add(configuration);
   }

   public fun addInitializer(initialization: ApplicationInitializer) {
      this.initializers.add(initialization);
   }
}
