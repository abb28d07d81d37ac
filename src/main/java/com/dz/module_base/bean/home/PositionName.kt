package com.dz.module_base.bean.home

/**
 * The user's post, as the login reply gives it.
 */
class PositionName(var id: Any? = null, var name: String? = null)
