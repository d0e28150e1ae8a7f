/*
 * Turns one grid-shaped output layer into bounding boxes. For every cell and each of three
 * anchors, the objectness score times the best class probability is kept only above the threshold,
 * and the box offsets become a centred rectangle in fractions of the image.
 */
package detection

import android.graphics.RectF
import android.util.Size
import geometry.softmax
import model.Detection
import numeric.argmax
import kotlin.math.exp

// Each of the three anchors per cell holds x, y, width, height, objectness and numClasses class scores.
fun decodeDetections(layer: Array<Array<FloatArray>>, anchors: Array<Pair<Int, Int>>, imageSize: Size, numClasses: Int, confidenceThreshold: Float): List<Detection> {
    val detections = mutableListOf<Detection>()
    for (row in layer.indices) {
        for (col in layer[row].indices) {
            for (anchorIndex in 0..2) {
                // Each anchor takes 5 + numClasses floats, so with 80 classes anchor 1 starts at
                // 85.
                val index = anchorIndex * (5 + numClasses)
                val condProb = sigmoid(layer[row][col][index + 4])
                val classProbs = (0 until numClasses).map { layer[row][col][index + 5 + it] }.toFloatArray()
                classProbs.softmax()
                // When argmax yields null, this anchor is skipped.
                val clazz = classProbs.argmax() ?: continue
                val cp = condProb * classProbs[clazz]
                if (cp > confidenceThreshold) {
                    // Cell index plus sigmoid offset, divided by the row count; col 3, offset 0.5,
                    // 13 rows gives 0.269.
                    val x = (col + sigmoid(layer[row][col][index])) / layer.size
                    val y = (row + sigmoid(layer[row][col][index + 1])) / layer.size
                    // The exponent scales the anchor's pixel width, and dividing by image width
                    // makes it a fraction.
                    val width = exp(layer[row][col][index + 2]) * anchors[anchorIndex].first / imageSize.width
                    val height = exp(layer[row][col][index + 3]) * anchors[anchorIndex].second / imageSize.height
                    val halfWidth = width / 2
                    val halfHeight = height / 2
                    val rect = RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight)
                    val detection = Detection(rect, cp, clazz)
                    detections.add(detection)
                }
            }
        }
    }
    return detections
}

/**
 * Maps any float into the range 0 to 1.
 */
fun sigmoid(x: Float): Float {
    return 1 / (1 + exp(-x))
}
