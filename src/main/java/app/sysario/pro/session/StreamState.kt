/*
 * The states that StreamSession publishes: the objects carry no data, while the data classes carry
 * the creation error or whether the entered PIN was wrong.
 */
package app.sysario.pro.session

import app.sysario.pro.lib.CreateError

/** Where a stream session is. */
sealed class StreamState
object StreamStateIdle : StreamState()
object StreamStateConnecting : StreamState()
object StreamStateConnected : StreamState()
data class StreamStateCreateError(val error: CreateError) : StreamState()
data class StreamStateLoginPinRequest(val pinIncorrect: Boolean) : StreamState()
