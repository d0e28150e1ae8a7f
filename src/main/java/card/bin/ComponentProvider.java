package card.bin;

import app.di.AppComponent2;

/** An application that holds the app component (MainComponent). */
public interface ComponentProvider {
  AppComponent2 getComponent();
}
