/*
 * Holds one complaint order as a flat record: numeric ids and codes, their String counterparts,
 * creator, updater and handler details, and image and result URLs.
 */
package com.evlevia.module_customer_service.bean

import java.io.Serializable

/**
 * As a data class, equals and hashCode compare every property; Serializable lets Java
 * serialization write it whole. Only thumbImgUrl and resultThumbImgUrl are var, and thumbImgUrl
 * alone may be null.
 */
data class ComplaintOrder(
    val id: Int,
    val type: Int,
    val typeName: String,
    val reason: String,
    val status: Int,
    val tenantId: Int,
    val projectId: Int,
    val imgUrl: String,
    val creatorId: Int,
    val creatorName: String,
    val creatorPhone: String,
    val createTime: String,
    val updaterId: Int,
    val updaterName: String,
    val updateTime: String,
    val delFlag: Boolean,
    val clientPhone: String,
    val clientName: String,
    var thumbImgUrl: String?,
    val projectName: String,
    val level: Int,
    val handlerId: Int,
    val handlerName: String,
    val handlingSuggestions: String,
    val handleTime: String,
    val levelName: String,
    val statusName: String,
    val belongName: String,
    val result: String,
    val resultUrl: String,
    val belong: Int,
    var resultThumbImgUrl: String,
) : Serializable
