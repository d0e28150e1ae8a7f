// Stand-in for the Bouncer CardScan UI library (com.getbouncer:cardscan-ui), which no registry serves:
// the result type of a card scan, as the project's scan listeners pass it on.
package com.getbouncer.cardscan.ui

/** The outcome of a card scan. */
interface CardScanActivityResult
