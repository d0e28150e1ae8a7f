/*
 * Member injector that sets the runInAppChat field of a RunInAppChatModule after the module has
 * been constructed.
 */
package ujet;

import com.mirobex.features.ujet.domain.RunInAppChat;

public final class RunInAppChatInjector {
  private RunInAppChatInjector() {
  }

  public static void injectRunInAppChat(RunInAppChatModule instance, RunInAppChat runInAppChat) {
    instance.runInAppChat = runInAppChat;
  }
}
