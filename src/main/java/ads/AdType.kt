/*
 * The full-screen formats that LoadCallback reports ready or failed.
 */
package ads

enum class AdType {
    Interstitial,
    Rewarded
}
