/*
 * Holds two mutable image links: a full-size URL and its thumbnail URL.
 */
package com.evlevia.module_equipment_management.bean

data class UpImageBean(var imgUrl: String, var thumbImgUrl: String)
