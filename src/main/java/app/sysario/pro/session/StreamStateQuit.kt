/*
 * Carries the reason and optional text for a stream that has ended.
 */
package app.sysario.pro.session

import app.sysario.pro.lib.QuitReason

data class StreamStateQuit(val reason: QuitReason, val reasonString: String?) :
    StreamState()
