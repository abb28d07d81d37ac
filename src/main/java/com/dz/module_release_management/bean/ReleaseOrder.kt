package com.dz.module_release_management.bean

import java.io.Serializable

/**
 * Implements java.io.Serializable, so any field added here must also have a serializable type, as
 * the String and Int fields do. Only the building, floor, region and space ids and the image URLs
 * are nullable vars that can change after construction. Every other field is read-only and
 * non-null.
 */
data class ReleaseOrder(
    //申请人信息
    val address: String, //地址
    val applicantId: Int, //申请人ID
    val applicantName: String, //申请人姓名
    val applicantPhone: String, //申请人手机号
    val applicantReleaseDate: String, //放行生效时间
    val applicantReleaseProperty: String, //申请放行属性
    var buildFloorId: String?,  //楼层id
    var buildId: String?,  //楼栋id
    var buildName: String?,
    var buildRegionId: String?, //区域id
    var buildSpaceId: String?, //空间id
    val createTime: String, //创建时间
    val creatorId: Int, //创建人id
    val creatorName: String, //创建人姓名
    val delFlag: Int, //删除标记
    val id: String, //id
    val projectId: Int, //项目id
    val projectName: String, //项目名称
    val releaseStatus: Int, //放行状态
    val releaseStatusName: String,   //放行状态中文名称
    val tenantId: Int, // 租户id
    val updateTime: String, //修改时间
    val updaterId: Int, //修改人id
    val updaterName: String, //修改人姓名

    //提交者信息
    val submitTime: String,  //提交时间
    val applicantInfo: String, //提交内容

    //审批人信息
    val auditorId: String,
    val auditorName: String,
    val auditorPhone: String,
    val auditorInfo: String,
    val auditorTime: String,

    //放行人信息
    val releaserId: String,
    val releaserName: String,
    val releaserPhone: String,
    val releaserTime: String,
    val releaserInfo: String,

    var thumbImgUrl: String?, //缩略图
    var imgUrl:String? ,//图片
) : Serializable
