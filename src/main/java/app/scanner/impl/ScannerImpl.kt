/*
 * Implements Scanner by turning each DocumentType into one or two sequential photo captures
 * through a single DocumentScanner. Exceptions from DocumentScanner are not caught here, so they
 * reach the caller of scan. For two-sided documents, a toast before each capture tells the user
 * which side to shoot.
 */
package app.scanner.impl

import android.content.Context
import android.widget.Toast
import com.main.mirobex.R
import com.mirobex.shared.resourceprovider.PermissionProvider
import com.mirobex.shared.resourceprovider.PictureProvider
import scan.Base64Image
import scan.DocumentType
import scan.ScanResult
import scan.Scanner

internal class ScannerImpl(
    val context: Context,
    permissionProvider: PermissionProvider,
    pictureProvider: PictureProvider,

    ) : Scanner {
    private val documentScanner =
        DocumentScanner(
            context,
            permissionProvider,
            pictureProvider
        )

    /**
     * The when is exhaustive over DocumentType, so adding a type fails to compile until it is
     * routed here.
     */
    override suspend fun scan(documentType: DocumentType): ScanResult =
        when (documentType) {
            DocumentType.Barcode -> scanBarcode()
            DocumentType.Document1Sided -> scanSingle()
            DocumentType.Document2Sided -> scanDouble()
        }

    /**
     * Barcodes use the same photo capture as documents; only the ScanResult wrapper differs.
     */
    private suspend fun scanBarcode(): ScanResult = ScanResult.Barcode(scanDocumentSide().b64)

    private suspend fun scanDocumentSide(): Base64Image = documentScanner.scanDocument()

    private suspend fun scanDouble(): ScanResult {
        // The toast is shown just before the capture starts, so it may still be visible over the
        // camera UI.
        showMessage(R.string.msg_scan_front)

        val front = scanDocumentSide().b64

        showMessage(R.string.msg_scan_back)

        // If this second capture throws, for example on cancellation, the front image already
        // taken is dropped and nothing is returned.
        val back = scanDocumentSide().b64

        return ScanResult.Document2Sided(front, back)
    }

    private suspend fun scanSingle(): ScanResult {
        val front = scanDocumentSide().b64

        return ScanResult.Document1Sided(front)
    }

    private fun showMessage(messageId: Int) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    }
}
