/*
 * Another data-free DialogContents case, held as a single shared object instance.
 */
package app.sysario.pro.stream

internal object StreamQuitDialog : DialogContents()
