package com.dz.module_lost_and_found.bean

import java.io.Serializable

/**
 * Java serialization writes every field, so any field added later must also be serializable. Only
 * the two pick-up image fields may be null. Equality, hashCode and copy cover every constructor
 * field, including the var ones, so changing a var changes its hashCode while the instance sits in
 * a hash set or map.
 */
data class LostAndFoundOrder(
    val createTime: String, //创建时间
    val delFlag: Int, //是否删除
    val id: String, //主键
    val itemCategoryId: Int, //失物类别ID
    val itemCategoryName: String, //失物类别名称
    val itemStatus: Int, //失物状态
    val itemStatusName: String, //失物状态名称
    val name: String, //名称
    val pickerName: String, //捡到人
    val pickerPhone: String, //捡到人电话
    val pickupAddress: String, //捡到失物地址
    val pickupInfo: String, //失物描述
    val pickupTime: String, //捡到失物时间
    val projectId: Int, //项目ID
    val projectName: String, //项目名称
    val removerId: Int, //负责人ID
    val removerInfo: String, //转移负责人和处理方式
    val removerName: String, //负责人姓名
    val removerPhone: String, //负责人电话
    val removerTime: String, //转交时间
    val tenantId: Int, //厂商ID
    val timeLimit: Int, //失物认领时限
    val updateTime: String, //更新时间

    //失物领取
    val receiverId: Int, //失物领取人ID
    val receiverName: String, //失物领取人姓名
    val receiverPhone: String, //失物领取人电话
    val receiverSignature: String, //失物领取人签字地址
    val receiveTime: String, //失物领取时间
    val receiveInfo: String, //失物领取说明

    //失物捡起
    var pickUpImgUrls:String?, //捡起失物图片
    var pickUpThumbImgUrls:String?, //捡起失物缩略图

    //失物领取
    var receiveImgUrls:String, //领取失物图片
    var receiveThumbImgUrls:String, //领取失物缩略图

    var handlerId: Int,//任务处理人ID
    var handlerName: String,//任务处理人姓名
    var handlerPhone: String,//任务处理人手机号
    var signatureImgUrls:String, //签名地址
    var receivePropertyPhone: String, //接受对象属业主时,联系电话

    var receivePropertyAddress: String, //接受对象属业主时,房间地址
    var creatorName: String
): Serializable
