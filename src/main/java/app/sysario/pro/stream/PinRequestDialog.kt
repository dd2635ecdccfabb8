/*
 * Singleton DialogContents case with no fields, so all uses compare equal.
 */
package app.sysario.pro.stream

internal object PinRequestDialog : DialogContents()
