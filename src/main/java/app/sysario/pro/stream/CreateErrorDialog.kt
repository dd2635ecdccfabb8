/*
 * Stateless DialogContents case; being an object, every reference is one shared instance.
 */
package app.sysario.pro.stream

internal object CreateErrorDialog : DialogContents()
