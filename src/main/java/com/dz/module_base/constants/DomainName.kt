package com.dz.module_base.constants

/**
 * 域名
 */
object DomainName {


    /**
     * 基础域名
     */
    const val baseUrl = "https://api.example/"

}
