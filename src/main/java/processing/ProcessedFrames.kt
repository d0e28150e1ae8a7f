package processing

/** The frames a card scan keeps after processing. */
class ProcessedFrames {
    /** One processed camera frame. */
    class Frame
}
