/*
 * Pairs a width and height as floats, with value-based equality and copy.
 */
package app.sysario.pro.stream

data class Resolution(
    val width: Float,
    val height: Float
)
