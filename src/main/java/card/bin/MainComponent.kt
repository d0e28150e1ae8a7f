package card.bin

import app.di.AppComponent2

/** The application's component under the name the application uses. */
typealias MainComponent = AppComponent2
