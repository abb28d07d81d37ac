/*
 * Starts the app process: this Application subclass runs push setup and then each feature module's
 * init function, in a fixed order, from onCreate.
 */
package com.dz.dzwy

import android.content.Context
import androidx.multidex.MultiDex
import com.dz.library_jpush.initJPush
import com.dz.module_base.BaseApplication
import com.dz.module_lost_and_found.manager.initLostAndFound
import com.dz.module_release_management.manager.initRelease
import com.dz.module_work_order.manager.initWorkOrder
import com.evlevia.module_customer_service.manager.initCustomerService
import com.evlevia.module_equipment_management.manager.initEquipment
import com.evlevia.module_storage_room.manager.initStorageRoom
import com.evlevia.module_xiao_xing.manager.initXiaoXing

class DZWYppApplication : BaseApplication() {

    override fun onCreate() {
        val context: Context = this
        // MultiDex.install runs before super.onCreate and before every init call below, so classes
        // in secondary dex files can be loaded by the base application and by the modules.
        MultiDex.install(context)
        super.onCreate()

        // Push setup receives this application as its Context and runs before the feature module
        // initialisers.
        initJPush(context)

        // 初始化派单
        initWorkOrder()

        // 初始化失物招领
        initLostAndFound()

        // 客服设置
        initCustomerService()

        // 初始化内容发布
        initRelease()

        // 初始化仓库
        initStorageRoom()

        // 初始化小星
        initXiaoXing()

        // 设备管理
        initEquipment()

    }
}
