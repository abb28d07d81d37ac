/*
 * Holds one weather report, with every field, including temperature and humidity, stored as a
 * non-null string.
 */
package com.dz.module_home.bean

data class Weather(
    val province: String,
    val city: String,
    val adcode: String,
    val weather: String,
    val temperature: String,
    val winddirection: String,
    val windpower: String,
    val humidity: String,
    val reporttime: String
)
