/*
 * Nine exception classes, each with a fixed message and no constructor arguments, so callers tell
 * them apart by type, not by message.
 */
package com.mirobex.features.lanvetec.domain

// The failures of a document scan; LanvetecModule turns each into its coded promise rejection.

class PermissionDeniedException : Exception("Permission denied")

class ImageResolveFailedException : Exception("Failed to resolve the image")

class NoCameraAvailableException : Exception("No camera available")

class NoCameraAccessException : Exception("No access to the camera")

class FailedToParseScanTypeException : Exception("Failed to parse the scan type")

class ConcurrentOperationException : Exception("Another scan is in progress")

class UserCancelledException : Exception("The user cancelled the operation")

class UnsupportedTypeException : Exception("Unsupported scan type")

/**
 * Separate from the UnknownException in the forage package; the import decides which of the two a
 * file uses.
 */
class UnknownException : Exception("Unknown error")
