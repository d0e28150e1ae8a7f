/*
 * Update state that carries a manifest string wrapped in ManifestContainer.
 */
package app.update

data class UpdateInfo(val manifest: ManifestContainer) : UpdateState() {

}
