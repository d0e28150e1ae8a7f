package detection

/** A detection box found in a scanned frame. */
typealias ScanFrame = model.Detection
