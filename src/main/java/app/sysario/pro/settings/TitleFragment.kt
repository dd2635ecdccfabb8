/*
 * Settings fragments implement this to give a title resolved from the given Resources.
 */
package app.sysario.pro.settings

import android.content.res.Resources

interface TitleFragment {
    fun getTitle(resources: Resources): String
}
