/*
 * Holds the relative endpoint paths for the home module's network calls, grouped by section
 * comments into login, home, device, work order, menu, personal, scan-login and red-dot APIs. Each
 * entry is a compile-time string constant with no leading slash, so callers must join it to a base
 * address that is not set here. Most paths begin with app/, but the two SMS entries begin with
 * ums/, the weather entry with v3/, the device entries with api/v1/ and the upload entry with
 * file/, so they need not all share one base. The object holds no state and requires no call
 * order.
 */
package com.dz.module_home.constants

/**
 * Every member is a const val, so Kotlin copies each string into the code that reads it at compile
 * time, and changing a path means recompiling every module that uses it, not just this one. The
 * function, property and _detail paths have the same fixed device segment written into the string,
 * so they reach only that one device. _detail also ends in a slash, so the caller appends the last
 * segment. Two entries can share a description yet point to different paths, as saveMenuActives
 * and saveMenuList do, so choose an entry by its path rather than by its note.
 */
object HomeUrls {

    // ======================= 登录、账号、身份认证相关Api =======================
    /**
     * 用户信息
     */
    const val userInfo = "app/ums/userInfo"

    /**
     * 密码重置
     */
    const val forgetPassword = "app/ums/forgetPassword"

    /**
     * 登录注销
     */
    const val loginOut = "app/ums/loginOut"

    /**
     * 设置用户接单状态
     */
    const val setUserOrderReceiveFlag = "app/ums/setUserOrderReceiveFlag"

    /**
     * 获取用户接单状态
     */
    const val getUserOrderReceiveFlag = "app/ums/getUserOrderReceiveFlag"

    /**
     * 获取短信验证码
     */
    const val getMessage = "ums/smsCaptcha"

    /**
     * 验证码登录
     */
    const val messageLogin = "ums/smsLogin"

    /**
     * 工号登录
     */
    const val userNumber = "app/ums/login/userNumber"

    /**
     * 一键登录
     */
    const val oneKeyLogin = "app/ums/oneKeyLogin"

    /**
     * 修改账号密码
     */
    const val updatePassword = "app/ums/updatePassword"

    /**
     * 用户个人设置
     */
    const val userSet = "app/ums/userSet"


    // ======================= 首页相关Api =======================
    /**
     * 获取验证码
     */
    const val getPhoneCaptcha = "app/ums/getPhoneCaptcha"

    /**
     * 一键登陆
     */
    const val auth = "app/ums/auth"

    /**
     * 获取项目列表接口
     */
    const val getProjectList = "app/bdp/project/getList"

    /**
     * 首页信息接口
     */
    const val appHome = "app/wos/repairOrderStats/appHome"

    /**
     * 获取天气数据
     */
    const val weatherInfo = "v3/weather/weatherInfo"


    // ======================= 设备相关API =======================
    /**
     * 获取最新token
     */
    const val token = "api/v1/token"

    /**
     * 推送给设备控制指令，会在设备上创建一个控制指令
     */
    const val function = "api/v1/device/0155260601/function/CmdCall"

    /**
     * 获取物模型对应属性最新上报数据
     */
    const val property = "api/v1/device/0155260601/property/_latest"

    /**
     * 取指定设备属性的详情
     */
    const val _detail = "api/v1/device/0155260601/_detail/"

    /**
     * 获取设备列表
     */
    const val _query = "api/v1/device/_query"

    // ======================= 工单相关API =======================
    /**
     * 获取工单池列表
     */
    const val getPageWorkOrderPool = "app/wos/repairOrder/getPageWorkOrderPool"

    /**
     * 返工，重做，获取一次审核列表，重做获取二次审核单
     */
    const val getTransferExtOrderPage = "app/wos/repairOrderAudit/getTransferExtOrderPage"

    /**
     * 待办单，所有待办和已办包括大部分筛选人员已经在列表字段中返回
     */
    const val getFirstPartyPage = "app/wos/repairOrderAudit/getFirstPartyPage"

    /**
     * 保洁工单获取列表
     */
    const val getCleanOrder = "app/wos/cleanOrder/getPage"

    /**
     * 用户报修申请单获取列表
     */
    const val getPage = "app/wos/repairOrder/getPage"

    /**
     * 按工时获取员工排行
     */
    const val getStaffRankByWorkHour = "app/wos/repairOrderStats/getStaffRankByWorkHour"

    /**
     * 获取超时工单以及预警工单
     */
    const val orderOvertimePageList = "app/wos/repairOrder/orderOvertimePageList"

    /**
     * 获取报事单列表
     */
    const val getCommonComplaintList = "app/css/cssFeedback/page"

    /**
     * 获取投诉建议列表
     */
    const val getComplaintList = "app/bdp/projectComplaints/getPage"

    /**
     * 获取公告列表
     */
    const val getNoticeList = "app/bdp/noticeManagement/pageList"

    // ======================= 菜单相关API =======================
    /**
     * 获取我的菜单树
     */
    const val getMenuTreeByMe = "app/pms/menu/getMenuTreeByMe"

    /**
     * 获取激活的菜单
     */
    const val getMenuActives = "app/pms/menuActive/getMenuActives"

    /**
     * 保存菜单数据
     */
    const val saveMenuActives = "app/pms/menuActive/save"

    /**
     * 删除菜单单条菜单
     */
    const val removeMenuActives = "app/pms/menuActive/remove"

    /**
     * 保存菜单数据
     */
    const val saveMenuList = "app/pms/menuActive/saveList"

    // ======================= 个人信息相关API =======================
    /**
     * 本人报修单查询
     */
    const val appMineRepairOrder = "app/wos/repairOrderStats/appMine"

    /**
     * 推送记录查询接口
     */
    const val pushRecordQuery = "app/bdp/pushRecord/pageQuery"

    /**
     * 更新推送记录状态接口
     */
    const val updatePushRecordStatus = "app/bdp/pushRecord/updateStatus"


    /**
     * 获取项目，作业区和班组Api
     */
    const val baseEnvironmentList = "app/bdp/baseEnvironment/getList"

    /**
     * 获取广告列表
     */
    const val getAdvList = "app/bdp/baseAdv/getAdvList"

    /**
     * 根据经纬度分页获取楼宇信息
     */
    const val getBuildInfoPageByLatLon = "app/bdp/build/getBuildInfoPageByLatLon"

    /**
     * 保存用户的定位信息
     */
    const val saveUserPosition = "app/ums/saveUserPosition"

    /**
     * 文件上传接口
     */
    const val uploadMultiType = "file/file/uploadMultiType"

    /**
     * 更新用户信息
     */
    const val updateUserInfo = "app/ums/user/update"

    /**
     * 微信小程序一键登陆绑定用户（目前来判断是否为新用户）
     */
    const val loginByUserInfoApp = "app/ums/wxauth/loginByUserInfoApp"

    /**
     * 微信获取用户信息登录
     */
    const val loginByUserInfo = "app/ums/wxauth/loginByUserInfo"

    /**
     * 微信小程序绑定用户（通常来获取用户的openid来绑定到当前账号下）
     */
    const val bindWXUserApp = "app/ums/wxauth/bindUserApp"

    /**
     * 微信绑定用户（通常来获取用户的openid来绑定到当前账号下）
     */
    const val bindWXUser = "app/ums/wxauth/bindUser"

    /**
     * 微信解除绑定
     */
    const val unbindWXUser = "app/ums/wxauth/unbindUser"

    /**
     * QQ获取用户信息登录
     */
    const val loginQQByUserInfo = "app/ums/qqauth/loginByUserInfo"

    /**
     * QQ绑定用户（通常来获取用户的openid来绑定到当前账号下）
     */
    const val bindQQUser = "app/ums/qqauth/bindUser"

    /**
     * 取消QQ绑定用户
     */
    const val unbindQQUser = "app/ums/qqauth/unbindUser"


    // ======================= 扫码登录相关API =======================
    /**
     * 取消扫码登录
     */
    const val cancelLogin = "app/ums/qrcode/cancel"

    /**
     * 扫码登录
     */
    const val scanLogin = "app/ums/qrcode/scan"

    /**
     * 确认登录
     */
    const val sureLogin = "app/ums/qrcode/login"

    /**
     * 绑定微信
     */
    const val bindWechat = "app/ums/registerBind/wechat"

    /**
     * 绑定小程序微信
     */
    const val bindWechatApp = "app/ums/registerBind/wechatApp"

    /**
     * 绑定QQ
     */
    const val bindQQ = "app/ums/registerBind/qq"

    // ======================= 红点相关API =======================
    /**
     * 批量查询未读消息数量
     */
    const val countBatch = "app/redDot/countBatch"
}
