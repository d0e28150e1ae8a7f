package card.bin;

/** An application that holds the app component. */
public interface ComponentProvider {
  MainComponent getComponent();
}
