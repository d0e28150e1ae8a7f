package forage

import element.ElementState

/**
 * Interface for components that can provide element state information.
 */
interface ElementStateProvider {
  /**
   * Retrieves the current state of the component's element.
   */
  fun getElementState(): ElementState
}
