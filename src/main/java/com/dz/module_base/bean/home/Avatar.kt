/*
 * Holds a file's name and URL; either may be null.
 */
package com.dz.module_base.bean.home

data class Avatar(
    var fileName: String?,
    var fileUrl: String?
)
