// Stand-in for the Bouncer scan-payment library (com.getbouncer:scan-payment), which no registry serves:
// the details of a scanned payment-card frame, as the project's saved frames hold them.
package com.getbouncer.scan.payment

/** What the scanner found in one frame. */
class FrameDetails
