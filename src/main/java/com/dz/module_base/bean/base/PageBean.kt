package com.dz.module_base.bean.base

/**
 * Pagination fields are stored as given; nothing here checks current against pages.
 */
class PageBean<T>(
    val current: Int,//当前页
    val pages: Int,//总页数
    val records: ArrayList<T>,
    val size: Int,//每页显示条数
    val total: Int//总记录数
)
