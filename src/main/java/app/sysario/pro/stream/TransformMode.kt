/*
 * Modes for sizing video in its frame: fit, stretch or zoom.
 */
package app.sysario.pro.stream

import app.sysario.pro.R

enum class TransformMode {
    FIT, STRETCH, ZOOM;

    companion object {
        /**
         * Unknown button ids fall back to FIT.
         */
        fun fromButton(displayModeButtonId: Int): TransformMode = when (displayModeButtonId) {
            R.id.display_mode_stretch_button -> STRETCH
            R.id.display_mode_zoom_button -> ZOOM
            else -> FIT
        }
    }
}
