/*
 * Maps MacAddress to and from its Long value, and Target to and from its Int value, so Room can
 * store them as plain columns.
 */
package app.sysario.pro.common

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter

import app.sysario.pro.lib.Target

/**
 * Room does not create this converter itself, so getDatabase must supply an instance through
 * addTypeConverter.
 */
@ProvidedTypeConverter
class Converters {

    @TypeConverter
    fun macToValue(addr: MacAddress): Long = addr.value

    @TypeConverter
    fun macFromValue(v: Long): MacAddress = MacAddress(v)

    @TypeConverter
    fun targetToValue(target: Target): Int = target.value

    @TypeConverter
    fun targetFromValue(v: Int): Target = Target.fromValue(v)
}
