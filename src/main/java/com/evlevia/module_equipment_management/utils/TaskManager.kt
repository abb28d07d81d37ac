/*
 * Stores and reads inspection tasks in the per-user greenDAO database: tasks, spaces, standards
 * and their details, devices, device meters, task images and space shortcut images, plus a
 * menu-permission lookup. Each access opens the session through GreenDaoManager.getInstance with
 * the current user id, so the database touched depends on who is signed in at call time. Writes
 * delete before they insert: insertTaskIntoDB runs deleteTaskByID first, and updateCompleteSpace
 * wipes one space of a task before storing the server copy. Most calls end with detachAll or
 * session.clear, so later loads build fresh entities. The image helpers collect local files not
 * yet uploaded, compress them and save the new paths.
 */
package com.evlevia.module_equipment_management.utils

import android.os.Environment
import android.text.TextUtils
import com.dz.module_base.BaseApplication
import com.dz.module_base.bean.FileBean
import com.dz.module_base.manager.PreferenceManager
import com.dz.module_base.utils.XLog
import com.dz.module_base.utils.compress
import com.dz.module_database.base.GreenDaoManager
import com.dz.module_database.db.DeviceDao
import com.dz.module_database.db.DeviceMeterDao
import com.dz.module_database.db.MenuBeanDao
import com.dz.module_database.db.MenuPowerDao
import com.dz.module_database.db.ShotCutImgDao
import com.dz.module_database.db.SpaceDao
import com.dz.module_database.db.StandardDao
import com.dz.module_database.db.StandardDetailDao
import com.dz.module_database.db.TaskDao
import com.dz.module_database.db.TaskImageDao
import com.dz.module_database.equipment.Device
import com.dz.module_database.equipment.DeviceMeter
import com.dz.module_database.equipment.ShotCutImg
import com.dz.module_database.equipment.Space
import com.dz.module_database.equipment.Standard
import com.dz.module_database.equipment.StandardDetail
import com.dz.module_database.equipment.Task
import com.dz.module_database.equipment.TaskImage
import com.dz.module_database.home.MenuPower
import org.greenrobot.greendao.DaoException
import org.greenrobot.greendao.query.DeleteQuery
import org.greenrobot.greendao.query.QueryBuilder
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

object TaskManager {
    /**
     * Log tag for this object; the XLog calls below pass their own literal tags instead of it.
     */
    val TAG = "TaskManager"

    /**
     * Replaces the shortcut image of one task space. Rows matching the space's taskId and
     * buildSpaceId are deleted first, then one new row with imgUrl as its origin path is inserted,
     * so repeated calls leave a single current row instead of piling up.
     */
    @Synchronized
    fun setShotCutImg(space: Space, imgUrl: String?) {
        var shotCutImgDao = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getShotCutImgDao()
        // executeDeleteWithoutDetachingEntities runs the SQL delete but leaves any cached
        // ShotCutImg objects in the identity scope; the detachAll at the end drops them.
        shotCutImgDao.queryBuilder()
            .where(
                ShotCutImgDao.Properties.TaskId
                    .eq(space?.taskId),ShotCutImgDao.Properties.BuildSpaceId.eq(
                space?.buildSpaceId
                )
            ).buildDelete().executeDeleteWithoutDetachingEntities()
        var shotCutImg = ShotCutImg()
        shotCutImg.originUrl = imgUrl
        shotCutImg.thumbImgUrl = ""
        shotCutImg.taskId = space.taskId
        shotCutImg.buildSpaceId = (space.buildSpaceId).toString()
        shotCutImgDao.insertOrReplace(shotCutImg)
        // Detaching after the insert keeps the new entity out of the cache, so a later query such
        // as getSpaceAllPic reads the row back from the database.
        shotCutImgDao.detachAll()

    }

    /**
     * Looks up a task by primary key and returns the first hit, or null when no row has that id.
     * deleteTaskByID uses it to read the task before removing it.
     */
    @Synchronized
    fun queryTaskFromNative(id: Long): Task? {
        var queryBuilder: QueryBuilder<Task> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskDao()
            .queryBuilder()
        queryBuilder.where(TaskDao.Properties.Id.eq(id))
        // detachAll runs before list(), so the query builds new Task objects rather than handing
        // back ones cached by an earlier load.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.detachAll()
        var taskSpaceList = queryBuilder.list()
        return if (taskSpaceList.size > 0) taskSpaceList.get(0) else null
    }

    /**
     * Returns the tasks whose TaskStatus is one of the given values; for example, [1, 2] yields
     * every task in status 1 or 2. The same detach-before-list order applies.
     */
    @Synchronized
    fun queryAllTaskFromNative(arrayList: ArrayList<Int>): ArrayList<Task> {
        var queryBuilder: QueryBuilder<Task> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskDao()
            .queryBuilder()
        queryBuilder.where(TaskDao.Properties.TaskStatus.`in`(arrayList))
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.detachAll()
        var taskSpaceList = queryBuilder.list()
        return taskSpaceList as ArrayList<Task>
    }

    /**
     * Loads every task row of the current user's database, then detaches them so the returned
     * objects are no longer tracked by the session cache.
     */
    @Synchronized
    fun queryAllTaskFromNative(): ArrayList<Task> {
        var loadAll = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.getTaskDao().loadAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.detachAll()
        return loadAll as ArrayList<Task>
    }

    /**
     * 根据spaceId和Task查找对应的space信息
     * 返回需要提交至服务器的信息
     */
    @Synchronized
    fun queryNeedSendSpaceDataFromDBById(spaceId: String, task: Task): Space? {
        // Fetches the space of this task with the given buildSpaceId and prepares it for sending.
        // Its lazy relations are loaded, and devices not yet finished are removed from the
        // in-memory list. Returns null when no space matches.
        var queryBuilder: QueryBuilder<Space> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getSpaceDao()
            .queryBuilder()
        queryBuilder.where(SpaceDao.Properties.BuildSpaceId.eq(spaceId), SpaceDao.Properties.TaskId.eq(task.id))
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.spaceDao.detachAll()
        var taskSpaceList = queryBuilder.list()
        if (taskSpaceList.size > 0) {
            var taskSpace = taskSpaceList.get(0)
            // Calling the getters without using the result makes greenDAO resolve the lazy to-many
            // relations now and keep them on the entity. The returned space then carries its
            // standards, its images, and the meters and images of each device.
            taskSpace.getStandardList()
            taskSpace.getImgList()
            var list: MutableList<Device> = ArrayList()
            for (i in taskSpace.taskSpaceDeviceList) {
                // Devices with finishFlag 0 are collected here and removed after the loop, since
                // removing from the list while iterating over it would throw
                // ConcurrentModificationException. For flags [1, 0, 1], the returned space keeps
                // two devices.
                if (i.finishFlag == 0) {
                    list.add(i)
                }
                i.taskSpaceDeviceItemList
                i.imgList
            }
            // This only trims the relation list cached on the entity; no device rows are deleted
            // from the database.
            taskSpace.taskSpaceDeviceList.removeAll(list)
            return taskSpace
        } else {
            return null
        }
    }

    /**
     * Writes an existing space by primary key inside a transaction, then empties the space cache.
     */
    @Synchronized
    fun updateSpace(space: Space) {
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.spaceDao.updateInTx(space)
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.spaceDao.detachAll()
    }

    /**
     * Replaces everything stored for one space of a task with the server copy netspace. The space
     * row, its standards and standard details, images, devices and device meters are deleted by
     * taskId and buildSpaceId, then rewritten from netspace. An empty taskId returns at once
     * without touching the database.
     */
    fun updateCompleteSpace(taskId: String, netspace: Space, task: Task) {
        if (TextUtils.isEmpty(taskId)) return
        // Setting these before the insert below means the stored row already records the space as
        // finished and posted.
        netspace.finishFlag = 1
        netspace.isPost = true
        //删除之前的数据
        var deleteSpaceBuilder: DeleteQuery<Space> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getSpaceDao()
            .queryBuilder()
            .where(SpaceDao.Properties.TaskId.eq(taskId), SpaceDao.Properties.BuildSpaceId.eq(netspace.buildSpaceId))
            .buildDelete()
        deleteSpaceBuilder.executeDeleteWithoutDetachingEntities()
        // Details are found through the ids of the standards, so they must be deleted before the
        // standards below. This pass covers only the standards of this space in the task.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDao.queryBuilder()
            .where(StandardDao.Properties.TaskId.eq(taskId), StandardDao.Properties.BuildSpaceId.eq(netspace.buildSpaceId))
            .list()?.let {
            for (item in it) {
                GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDetailDao.queryBuilder()
                    .where(StandardDetailDao.Properties.StandardNewId.eq(item.id))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities()
            }
        }
        var deleteStandardBuilder: DeleteQuery<Standard> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getStandardDao()
            .queryBuilder()
            .where(StandardDao.Properties.TaskId.eq(taskId), StandardDao.Properties.BuildSpaceId.eq(netspace.buildSpaceId))
            .buildDelete()
        deleteStandardBuilder.executeDeleteWithoutDetachingEntities()
        // Images, devices and meters of the same task and space are removed as well, so rows
        // missing from the new copy do not survive next to the freshly inserted ones.
        var deleteTaskImageBuilder: DeleteQuery<TaskImage> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskImageDao()
            .queryBuilder()
            .where(TaskImageDao.Properties.TaskId.eq(taskId), TaskImageDao.Properties.BuildSpaceId.eq(netspace.buildSpaceId))
            .buildDelete()
        deleteTaskImageBuilder.executeDeleteWithoutDetachingEntities()
        var deleteDeviceBuilder: DeleteQuery<Device> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getDeviceDao()
            .queryBuilder()
            .where(DeviceDao.Properties.TaskId.eq(taskId), DeviceDao.Properties.BuildSpaceId.eq(netspace.buildSpaceId))
            .buildDelete()
        deleteDeviceBuilder.executeDeleteWithoutDetachingEntities()
        var deleteDeviceMeterBuilder: DeleteQuery<DeviceMeter> = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getDeviceMeterDao()
            .queryBuilder()
            .where(DeviceMeterDao.Properties.TaskId.eq(taskId), DeviceMeterDao.Properties.BuildSpaceId.eq(netspace.buildSpaceId))
            .buildDelete()
        deleteDeviceMeterBuilder.executeDeleteWithoutDetachingEntities()
        //插入新数据
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.spaceDao.insertOrReplaceInTx(netspace)
        // Emptying the space cache right after the insert means later queries rebuild the space
        // from the stored row.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.spaceDao.detachAll()

        if (!netspace.standardList.isNullOrEmpty()) {
            // 标准列表
            val standardVersion = task.standardVersion
            // Standard details are saved only when the task's standardVersion is 1; for any other
            // value, just the standard rows are written.
            if (standardVersion == 1) {
                var tempList: MutableList<StandardDetail> = ArrayList()
                for (standard in netspace.standardList) {
                    // 会话丢失时重新绑定后再取，仍失败则按空列表处理
                    val detailList = try {
                        standard.detailList
                    } catch (e: DaoException) {
                        standard.__setDaoSession(
                            GreenDaoManager.getInstance(
                                BaseApplication.context,
                                PreferenceManager.getUserId()
                            ).session
                        )
                        try {
                            standard.detailList
                        } catch (ex: Exception) {
                            ArrayList<StandardDetail>()
                        }
                    }
                    // Details of all standards of the space are gathered into one list so they can
                    // be written in a single transaction.
                    tempList.addAll(detailList)
                }

                if (tempList.isNotEmpty()) {
                    GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDetailDao.insertOrReplaceInTx(tempList)
                    GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDetailDao.detachAll()
                }
            }
            // Standards are inserted as received; insertOrReplace overwrites any row with the same
            // primary key rather than failing.
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDao.insertOrReplaceInTx(netspace.standardList)
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDao.detachAll()
        }

        //设备列表
        if (!netspace.taskSpaceDeviceList.isNullOrEmpty()) {
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.deviceDao.insertOrReplaceInTx(netspace.taskSpaceDeviceList)
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.deviceDao.detachAll()
        }

        // 设备名称
        var deviceMeterList: MutableList<DeviceMeter> = ArrayList()
        // 图片
        var tempTaskImageList: MutableList<TaskImage> = ArrayList()
        // 巡检记录中空间图片
        netspace.imgList?.run { map {
            // Space-level images take the task id parsed from the string, so a non-numeric taskId
            // throws NumberFormatException here, after the old rows are already deleted. A
            // deviceId of 0 marks the image as belonging to the space itself, which is what
            // getPicFromSpace filters on. map is used only for its side effects, and its result is
            // discarded.
            it.taskId = taskId.toLong()
            it.buildSpaceId = netspace.buildSpaceId
            it.deviceId = 0
            tempTaskImageList.add(it)
        } }
        for (device in netspace.taskSpaceDeviceList) {
            // 巡检记录中设备图片
            device.imgList?.run { map {
                it.taskId = taskId.toLong()
                it.buildSpaceId = netspace.buildSpaceId
                // Device images get the device's deviceId instead of 0, so getPicFromDevice finds
                // them by task, space and device.
                it.deviceId = device.deviceId
                tempTaskImageList.add(it)
            } }
            // Meters of all devices are pooled and written in one transaction below.
            deviceMeterList.addAll(device.taskSpaceDeviceItemList)
        }

        if (deviceMeterList.isNotEmpty()) {
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.deviceMeterDao.insertOrReplaceInTx(deviceMeterList)
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.deviceMeterDao.detachAll()
        }
        // Inserts happen only for non-empty lists; an empty list skips both the insert and the
        // detach.
        if (tempTaskImageList.isNotEmpty()) {
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.insertOrReplaceInTx(tempTaskImageList)
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.detachAll()
        }

    }

    /**
     * Updates an existing task row by primary key in a transaction, then empties the task cache.
     */
    @Synchronized
    fun updateTask(task: Task) {
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.updateInTx(task)
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskDao.detachAll()
    }

    /**
     * Copies upload results onto the space's images. Every image of the space and of its devices
     * is checked against each FileBean, and an image whose originUrl contains the file's
     * originalFileName takes the server url and the thumbnail url.
     */
    @Synchronized
    fun updateSpaceImageData(space: Space, fileList: List<FileBean>) {

        // 此空间中所有的图片
        val imgList = ArrayList<TaskImage>()
        // 空间的中图片
        imgList.addAll(space.imgList)
        // 空间中设备图片
        for (device in space.taskSpaceDeviceList) {
            imgList.addAll(device.imgList)
        }
        //给图片赋值
        fileList.map { file ->
            imgList.map {
                // Matching is by substring, not equality: an originUrl ending in
                // Pictures/IMG_1.jpg matches an originalFileName of IMG_1.jpg. If several
                // FileBeans match the same image, the last one in fileList wins. A null originUrl
                // never matches.
                if (it.originUrl?.contains(file.originalFileName) == true) {
                    it.imgUrl = file.url
                    it.thumbImgUrl = file.thumbImgUrl
                }
            }
        }
        // All collected images are updated, matched or not; unmatched rows are written back with
        // their current values.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.updateInTx(imgList)
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.detachAll()
    }

    /**
     * 按条件获取标准列表
     */
    @Synchronized
    fun getStandardList(taskId: Long, businessRelation: Int): List<Standard> {
        // Returns the standards of one task with a given businessRelation. Because detachAll runs
        // before list(), the returned standards are freshly loaded objects.
        val queryBuilder = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getStandardDao()
            .queryBuilder()
            .where(
                StandardDao.Properties.TaskId.eq(taskId),
                StandardDao.Properties.BusinessRelation.eq(businessRelation)
            )
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDao.detachAll()

        return queryBuilder.list()
    }

    /**
     * 不限条件获取标准列表
     */
    @Synchronized
    fun getStandardListNoType(taskId: Long): List<Standard> {
        // Same as getStandardList without the businessRelation filter. deleteTaskByID uses it to
        // find the standards whose details must be deleted.
        val queryBuilder =
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.getStandardDao()
                .queryBuilder()
                .where(
                    StandardDao.Properties.TaskId.eq(taskId)
                )
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDao.detachAll()

        return queryBuilder.list()
    }

    /**
     * 插入本地数据库
     */
    @Synchronized
    fun insertTaskIntoDB(task: Task): Boolean {
        // Stores a task and its whole tree after first deleting every row with this task id. That
        // delete also removes the stored copy's local picture files through deteleTaskAllPic.
        // Related objects are gathered into one list per table, each table is written with
        // insertOrReplace, and the session is cleared at the end.
        deleteTaskByID(task.getId()) //插入前先删除数据
        val spaceDeviceList: MutableList<Device> = ArrayList()
        val standardList: MutableList<Standard> = ArrayList()
        //标准细节集合
        val standardDetailList: MutableList<StandardDetail> = ArrayList()
        val deviceMeterList: MutableList<DeviceMeter> = ArrayList()
        // taskId mirrors the primary key. getSpaceAllPic and getTaskAllPic filter images by
        // task.taskId while compressImage uses task.id, and this copy keeps the two equal for
        // stored tasks.
        task.taskId = task.id
        task.nullId = "NULL"
        // standardList is a lazy relation that throws DaoException when the task has no session,
        // as with a task built from a network response. In that case the session is bound and the
        // getter retried; a second failure is not caught and leaves the method.
        try {
            standardList.addAll(task.standardList)
        } catch (e: DaoException) {
            task.__setDaoSession(GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session)
            standardList.addAll(task.standardList)
        }
        val taskImageList: MutableList<TaskImage> = ArrayList()
        // For each space, touching imgList tests whether the space has a session. On DaoException
        // one is bound, so the image, device and standard reads that follow can load.
        task.taskSpaceList.map {
            it?.run {
                try {
                    imgList
                } catch (e: DaoException) {
                    __setDaoSession(GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session)
                }
            }
            if (it != null) {
                it.imgList?.run { map { img -> taskImageList.add(img) } }
            }

            spaceDeviceList.addAll(it.taskSpaceDeviceList)
            // Space standards are appended to the task-level ones and written together. If two
            // entries share a primary key, insertOrReplaceInTx leaves the later one in the table.
            standardList.addAll(it.standardList)
            // 标准列表
            val standardVersion = task.standardVersion
            // Per space, details are pulled only for standardVersion 1, the same rule
            // updateCompleteSpace uses.
            if (standardVersion == 1) {
                val tempList: MutableList<StandardDetail> = ArrayList()
                for (item in it.standardList) {
                    // 会话丢失时重新绑定后再取，仍失败则按空列表处理
                    val detailList = try {
                        item.detailList
                    } catch (e: DaoException) {
                        item.__setDaoSession(GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session)
                        try {
                            item.detailList
                        } catch (e1: Exception) {
                            ArrayList<StandardDetail>()
                        }
                    }
                    tempList.addAll(detailList)
                }
                standardDetailList.addAll(tempList)
            }
            for (spaceDeviceItem in it.taskSpaceDeviceList) {
                deviceMeterList.addAll(spaceDeviceItem.taskSpaceDeviceItemList)
                // A device from the network has no session yet, as a space has none (see above).
                spaceDeviceItem?.run { try { imgList } catch (e: DaoException) { __setDaoSession(GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session) } }
                // Device images join the same list as space images and are inserted with the ids
                // they already carry. updateCompleteSpace, by contrast, rewrites taskId,
                // buildSpaceId and deviceId.
                spaceDeviceItem?.run { imgList?.run { map { img -> taskImageList.add(img) } } }
            }
        }
        //任务相关
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskDao()
            .insertOrReplace(task)
        //空间列表
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .spaceDao.insertOrReplaceInTx(task.taskSpaceList)

        //标准相关
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getStandardDao()
            .insertOrReplaceInTx(standardList)
        // The detail list is written only for standardVersion 1, and only when it is non-empty.
        val standardVersion = task.standardVersion
        if (standardVersion == 1) {
            if (standardDetailList.isNotEmpty()) {
                GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
                    .getStandardDetailDao()
                    .insertOrReplaceInTx(standardDetailList)
            }
        }
        //设备类型列表
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.deviceDao.insertOrReplaceInTx(
            spaceDeviceList
        )

        //设备项目列表
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getDeviceMeterDao()
            .insertOrReplaceInTx(deviceMeterList)

        // Images are inserted only when some were found; the other tables are written even when
        // their lists are empty.
        if (taskImageList.isNotEmpty()) {
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
                .getTaskImageDao()
                .insertOrReplaceInTx(taskImageList)
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.detachAll()
        }

        // Clearing the whole session drops every cached entity, so objects from this task tree are
        // no longer tracked and later queries read the stored rows.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.clear()
        // The only return is true; any database failure surfaces as an exception instead.
        return true
    }

    /**
     * 根据任务ID删除本地数据库对应的全部记录
     */
    @Synchronized
    fun deleteTaskByID(id: Long) {
        // The task is read before any row is deleted because deteleTaskAllPic needs the stored
        // spaces, images and devices to find file paths; a missing task yields null and no files
        // are touched. queryTaskFromNative, deteleTaskAllPic and getStandardListNoType are
        // @Synchronized on the same object, and the JVM lets this thread re-enter the monitor it
        // already holds.
        deteleTaskAllPic(queryTaskFromNative(id))
        //1
        val taskDeleteQuery = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskDao()
            .queryBuilder()
            .where(TaskDao.Properties.Id.eq(id))
            .buildDelete()
        taskDeleteQuery.executeDeleteWithoutDetachingEntities()
        //2
        val spaceDeleteQuery = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getSpaceDao()
            .queryBuilder()
            .where(SpaceDao.Properties.TaskId.eq(id))
            .buildDelete()
        spaceDeleteQuery.executeDeleteWithoutDetachingEntities()
        //3
        getStandardListNoType(id)?.let {
            // Details are found by a StandardNewId equal to a standard's id, so they are deleted
            // while the standard rows still exist. After the standard delete below, they could no
            // longer be located.
            for (item in it) {
                GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.standardDetailDao.queryBuilder()
                    .where(StandardDetailDao.Properties.StandardNewId.eq(item.id))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities()
            }
        }
        val standardDeleteQuery = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getStandardDao()
            .queryBuilder()
            .where(StandardDao.Properties.TaskId.eq(id))
            .buildDelete()
        standardDeleteQuery.executeDeleteWithoutDetachingEntities()
        //5
        val taskImageDeleteQuery = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskImageDao()
            .queryBuilder()
            .where(TaskImageDao.Properties.TaskId.eq(id))
            .buildDelete()
        // Task images, devices, meters and shortcut images are deleted by task id alone, which
        // covers every space of the task.
        taskImageDeleteQuery.executeDeleteWithoutDetachingEntities()

        //6
        val deviceDeleteQuery = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getDeviceDao()
            .queryBuilder()
            .where(DeviceDao.Properties.TaskId.eq(id))
            .buildDelete()
        deviceDeleteQuery.executeDeleteWithoutDetachingEntities()
        //7
        val deviceMeterDeleteQuery = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getDeviceMeterDao()
            .queryBuilder()
            .where(DeviceMeterDao.Properties.TaskId.eq(id))
            .buildDelete()
        deviceMeterDeleteQuery.executeDeleteWithoutDetachingEntities()
        //8
        val shotCutDeleteQuery = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getShotCutImgDao()
            .queryBuilder().where(ShotCutImgDao.Properties.TaskId.eq(id))
            .buildDelete()
        shotCutDeleteQuery.executeDeleteWithoutDetachingEntities()

        // Clearing the session drops the cached entities of the deleted rows, so no stale objects
        // are returned later.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.clear()
    }

    /**
     * 删除任务所有空间的图片
     *
     */
    @Synchronized
    fun deteleTaskAllPic(task: Task?) {
        // Deletes the local image files of a stored task: space images, the space shortcut image
        // and device images. Database rows are left alone. Only paths under the app's external
        // Pictures folder are deleted: with fileDir /x/files/Pictures, /x/files/Pictures/a.jpg
        // goes but /sdcard/DCIM/b.jpg stays.
        if (task != null) {
            val fileDir = BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath
            if (task.getTaskSpaceList() != null) {
                for (space in task.getTaskSpaceList()) {
                    // 删除图片
                    if (space.getImgList() != null && space.getImgList().isNotEmpty()) {
                        for (taskImage in space.getImgList()) {
                            if (TextUtils.isEmpty(taskImage.originUrl)) continue
                            // fileDir?.let yields null when the folder is unavailable, and "!=
                            // true" turns that null into a skip, so every image is skipped in that
                            // case.
                            if (fileDir?.let { taskImage.originUrl.startsWith(it) } != true) continue
                            val file = File(taskImage.originUrl)
                            if (file.exists()) {
                                file.delete()
                                XLog.i("TaskManager okhttp", "删除图片: " + file.absolutePath)
                            }
                        }
                    }
                    // 删除缩略图
                    if (space.getShotCutImg() != null && !TextUtils.isEmpty(space.getShotCutImg().originUrl)) {
                        if (TextUtils.isEmpty(space.getShotCutImg().originUrl)) continue
                        val file = File(space.getShotCutImg().originUrl)
                        // The shortcut file follows the same folder rule and is deleted only if it
                        // exists.
                        if (fileDir?.let { space.getShotCutImg().originUrl.startsWith(it) } == true && file.exists()) {
                            file.delete()
                            XLog.i("TaskManager okhttp", "删除图片: " + file.absolutePath)
                        }
                    }
                    // Device images are checked per device with the same empty-path and folder
                    // rules.
                    if (space.taskSpaceDeviceList != null) {
                        for (device in space.taskSpaceDeviceList) {
                            if (device.imgList != null) {
                                for (taskImage in device.imgList) {
                                    if (TextUtils.isEmpty(taskImage.originUrl)) continue
                                    if (fileDir?.let { taskImage.originUrl.startsWith(it) } != true) continue
                                    val file = File(taskImage.originUrl)
                                    if (file.exists()) {
                                        file.delete()
                                        XLog.i("TaskManager okhttp", "删除图片: " + file.absolutePath)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * 根据空间或者巡检记录获取对应的图片
     *
     * @param task  巡检记录  必传
     * @param space 空间信息  必传
     */
    @Synchronized
    fun getSpaceAllPic(task: Task, space: Space): ArrayList<File> {
        // Collects the files of one space that still need uploading: task images and shortcut
        // images matched by task.taskId and the space's buildSpaceId.
        val photoList = ArrayList<File>()
        // 根据任务获取图片
        val qb = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskImageDao()
            .queryBuilder()
        qb.where(
            TaskImageDao.Properties.TaskId.eq(task.taskId),
            TaskImageDao.Properties.BuildSpaceId.eq(space.buildSpaceId)
        )
        val taskImageList = qb.list()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao?.detachAll()

        val qb2 = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getShotCutImgDao().queryBuilder()
        qb2.where(
            ShotCutImgDao.Properties.TaskId.eq(task.taskId),
            ShotCutImgDao.Properties.BuildSpaceId.eq(space.buildSpaceId)
        )
        val thumbnailList = qb2.list()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.shotCutImgDao.detachAll()
        if (!taskImageList.isNullOrEmpty()) {
            for (taskImage in taskImageList) {
                // File.length() returns 0 for a missing file, so the 200-byte minimum also drops
                // images whose file is gone. An imgUrl containing "http" marks an image as already
                // uploaded, so it is skipped.
                if (!taskImage.originUrl.isNullOrEmpty() && File(taskImage.originUrl).length() >= 200) {
                    // 已下载，不需要再上传
                    if (!taskImage.imgUrl.isNullOrEmpty() && taskImage.imgUrl.contains("http")) {
                        continue
                    }
                    photoList.add(File(taskImage.originUrl))
                }
            }
        }
        if (!thumbnailList.isNullOrEmpty()) {
            for (thumbnail in thumbnailList) {
                // Shortcut images have no size check, so a shortcut whose file is missing is still
                // added.
                if (!thumbnail.originUrl.isNullOrEmpty()) {
                    // 已下载，不需要再上传
                    if (!thumbnail.imgUrl.isNullOrEmpty() && thumbnail.imgUrl.contains("http")) {
                        continue
                    }
                    photoList.add(File(thumbnail.originUrl))
                }
            }
        }
        return photoList
    }

    /**
     * 根据空间或者巡检记录获取对应的图片
     *
     * @param task  巡检记录  必传
     */
    @Synchronized
    fun getTaskAllPic(task: Task): ArrayList<File> {
        // Whole-task version of getSpaceAllPic: it covers images and shortcuts of every space of
        // the task, filtered by task.taskId only.
        val photoList = ArrayList<File>()
        // 根据任务获取图片
        val qb = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskImageDao()
            .queryBuilder()
        qb.where(
            TaskImageDao.Properties.TaskId.eq(task.taskId)
        )
        // Only the queries are built here. detachAll and clear run before list() below, so both
        // lists come from fresh loads.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.detachAll()

        val qb2 = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getShotCutImgDao().queryBuilder()
        qb2.where(
            ShotCutImgDao.Properties.TaskId.eq(task.taskId)
        )
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.shotCutImgDao.detachAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.clear()
        var taskImageList = qb.list()
        if (!taskImageList.isNullOrEmpty()) {
            for (taskImage in taskImageList) {
                if (!taskImage.originUrl.isNullOrEmpty() && File(taskImage.originUrl).length() >= 200) {
                    // 已下载，不需要再上传
                    if (!taskImage.imgUrl.isNullOrEmpty() && taskImage.imgUrl.contains("http")) {
                        continue
                    }
                    photoList.add(File(taskImage.originUrl))
                }
            }
        }
        var thumbnailList = qb2.list()
        if (!thumbnailList.isNullOrEmpty()) {
            for (thumbnail in thumbnailList) {
                if (!thumbnail.originUrl.isNullOrEmpty()) {
                    // 已下载，不需要再上传
                    if (!thumbnail.imgUrl.isNullOrEmpty() && thumbnail.imgUrl.contains("http")) {
                        continue
                    }
                    photoList.add(File(thumbnail.originUrl))
                }
            }
        }
        return photoList
    }

    /**
     * 压缩任务的图片
     *
     * @param task  巡检记录  必传
     * @param space 空间信息  可以为null  如果为null，则获取整个任务中所有的图片
     */
    @Synchronized
    fun compressImage(task: Task, space: Space? = null): ArrayList<File> {
        // Compresses the not-yet-uploaded images of a task, or of one space when space is given,
        // and returns the files to upload. Compressed paths replace originUrl in the rows, so a
        // second call starts from the compressed files. The queries here filter by task.id, not
        // task.taskId.
        val photoList = ArrayList<File>()
        val taskImageList: List<TaskImage>?
        val thumbnails: List<ShotCutImg>?
        if (space == null) {
            taskImageList = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
                .getTaskImageDao()
                .queryBuilder().where(TaskImageDao.Properties.TaskId.eq(task.id)).list()
            thumbnails = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
                .getShotCutImgDao()
                .queryBuilder().where(ShotCutImgDao.Properties.TaskId.eq(task.id)).list()
        } else {
            // 根据空间获取图片
            taskImageList = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
                .getTaskImageDao()
                .queryBuilder().where(
                    TaskImageDao.Properties.TaskId.eq(task.id),
                    TaskImageDao.Properties.BuildSpaceId.eq(space.buildSpaceId)
                )
                .list()
            thumbnails = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
                .getShotCutImgDao()
                .queryBuilder().where(
                    ShotCutImgDao.Properties.TaskId.eq(task.id),
                    ShotCutImgDao.Properties.BuildSpaceId.eq(space.buildSpaceId)
                )
                .list()
        }
        XLog.i("TAG", "okhttp compressImage: ")
        if (!taskImageList.isNullOrEmpty()) {
            for (taskImage in taskImageList) {
                // Rows without a local path, or whose imgUrl starts with "http", are skipped.
                if (TextUtils.isEmpty(taskImage.originUrl)) continue
                // 已下载，不需要再上传
                if (!TextUtils.isEmpty(taskImage.imgUrl) && taskImage.imgUrl.startsWith("http")) continue
                // 文件存在且不小于300字节时处理
                val file = File(taskImage.originUrl)
                // Files must exist and be at least 300 bytes, a higher floor than the 200 bytes
                // used in getSpaceAllPic and getTaskAllPic.
                if (file.exists() && file.length() >= 300) {
                    //mp4
                    if (file.absolutePath?.endsWith("mp4", true) == true) {
                        // Paths ending in "mp4", in any letter case, are added as they are,
                        // without compression.
                        photoList.add(file)
                        continue
                    }
                    // 开始压缩图片
                    val compressFile = compressPic(file)
                    // The row now points at the compressed file, and the updateInTx below saves
                    // this new path.
                    taskImage.originUrl=compressFile.absolutePath
                    photoList.add(File(compressFile.absolutePath))
                }
            }
        }
        if (!thumbnails.isNullOrEmpty()) {
            for (thumbnail in thumbnails) {
                if (TextUtils.isEmpty(thumbnail.originUrl)) continue
                // 已下载，不需要再上传
                if (!TextUtils.isEmpty(thumbnail.imgUrl) && thumbnail.imgUrl.startsWith("http")) continue
                // 文件存在且不小于300字节时处理
                val file = File(thumbnail.originUrl)
                // Shortcut images follow the same rules as the task images above.
                if (file.exists() && file.length() >= 300) {
                    //mp4
                    if (file.absolutePath?.endsWith("mp4", true) == true) {
                        photoList.add(file)
                        continue
                    }
                    // 开始压缩图片
                    val compressFile = compressPic(file)
                    thumbnail.originUrl = compressFile.absolutePath
                    photoList.add(File(compressFile.absolutePath))
                }
            }
        }
        // 保存压缩后的数据
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.updateInTx(taskImageList)
        // Both lists are written back in transactions, including skipped rows, which stay
        // unchanged. The caches are then emptied and the session cleared.
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.shotCutImgDao.updateInTx(thumbnails)
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao.detachAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.shotCutImgDao.detachAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.clear()
        return photoList
    }

    /**
     * Shrinks an image in up to four passes while it is above 150 KB. The level passed to compress
     * depends on the current size: 50 above 700 KB, 60 above 500, 70 above 300, 85 above 200, and
     * 92 otherwise. Files of 150 KB or less come back unchanged.
     */
    fun compressPic(file: File): File{
        var file = file
        var fileBack: File? = null
        // Size is in whole kilobytes by integer division, so 153599 bytes count as 149 KB and skip
        // the loop.
        var size = (file.length()) / 1024
        XLog.i("TAG", "okhttp 原图：" + file.absolutePath + " size: " + size)
        var compressTime = 0
        // compressTime runs from 0 to 3, so there are at most four passes. For example, a 900 KB
        // file is compressed at 50 to, say, 400 KB, then at 70 to 180 KB, then at 92 to 120 KB,
        // and the loop stops.
        while((size > 150) && (compressTime <= 3)){
            if (size > 700) {
                fileBack = compress(file.absolutePath, 50, false)
            } else if (size > 500) {
                fileBack = compress(file.absolutePath, 60, false)
            } else if (size > 300) {
                fileBack = compress(file.absolutePath, 70, false)
            } else if (size > 200) {
                fileBack = compress(file.absolutePath, 85, false)
            } else {
                fileBack = compress(file.absolutePath, 92, false)
            }
            if (fileBack != null && fileBack.exists() && fileBack.length() > 200) {
                // Each successful pass marks the file it started from for deletion when the VM
                // exits; nothing is deleted immediately, and on the first pass that file is the
                // original.
                file.deleteOnExit()
            }else{
                // A missing output, or one of 200 bytes or less, ends the loop. fileBack is
                // cleared, so the return falls back to file.
                fileBack = null
                break
            }
            file = fileBack!!
            size = (file?.length()!!) / 1024
            compressTime++
        }
        XLog.i("TAG", "okhttp 压缩：" + (fileBack ?: file).absolutePath + " size: " + (fileBack ?: file).length() / 1024)
        // In every path this is file: the original when no pass ran, otherwise the last good
        // output.
        return  fileBack ?: file
    }

    /**
     * 根据设备获取对应的图片
     *
     * @param device 设备信息
     */
    @Synchronized
    fun getPicFromDevice(device: Device): List<TaskImage> {
        // 根据任务获取图片
        val qb = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskImageDao()
            .queryBuilder()
        // Returns the images of one device, matched on space, task and deviceId. The query runs
        // after the cache is cleared, so the results are fresh objects.
        qb.where(
            TaskImageDao.Properties.BuildSpaceId.eq(device.buildSpaceId),
            TaskImageDao.Properties.TaskId.eq(device.taskId),
            TaskImageDao.Properties.DeviceId.eq(device.deviceId)
        )
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao?.detachAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.clear()
        return qb.list()
    }

    /**
     * 根据空间获取对应的图片
     *
     * @param space 空间信息
     */
    @Synchronized
    fun getPicFromSpace(space: Space): List<TaskImage> {
        // 根据任务获取图片
        val qb = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskImageDao()
            .queryBuilder()
        // A DeviceId of 0 selects images that belong to the space itself rather than to a device,
        // matching the 0 written by updateCompleteSpace.
        qb.where(
            TaskImageDao.Properties.BuildSpaceId.eq(space.buildSpaceId),
            TaskImageDao.Properties.TaskId.eq(space.taskId),
            TaskImageDao.Properties.DeviceId.eq(0)
        )
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao?.detachAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.clear()
        return qb.list()
    }

    /**
     * Moves one image row to a new local path. Only the first image whose originUrl equals source
     * exactly gets dest; other rows with the same path are untouched, and no match changes
     * nothing.
     */
    @Synchronized
    fun updatePic(source: String, dest: String) {
        // 根据原始路径获取图片
        val qb = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getTaskImageDao()
            .queryBuilder()
        qb.where(TaskImageDao.Properties.OriginUrl.eq(source))
        val result = qb.list()
        if (result != null && result.isNotEmpty()) {
            val taskImage = result[0]
            taskImage.originUrl = dest
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao?.updateInTx(taskImage)
        }
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.taskImageDao?.detachAll()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.clear()
    }

    /**
     * Reads the permissions of the menu whose code is "equipmentManagement", using its id as the
     * parentId of MenuPower rows. Returns null when that menu is absent, and otherwise a list that
     * may be empty.
     */
    @Synchronized
    fun getPowerFromMenu(): List<MenuPower>? {
        val menuQB = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
            .getMenuBeanDao()
            .queryBuilder()
        val menuList = menuQB
            .where(
                MenuBeanDao.Properties.Code.eq("equipmentManagement")
            )
            .list()
        GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuBeanDao.detachAll()
        if (menuList != null && menuList.isNotEmpty()) {
            // When several menus have that code, only the first one returned is used.
            val pid = menuList[0].id
            val menuPowerQB = GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session
                .getMenuPowerDao()
                .queryBuilder()
            val menuPowerList = menuPowerQB
                .where(
                    MenuPowerDao.Properties.ParentId.eq(
                        pid
                    )
                )
                .list()
            GreenDaoManager.getInstance(BaseApplication.context, PreferenceManager.getUserId()).session.menuPowerDao.detachAll()
            return menuPowerList
        }
        return null
    }


    /**
     * Builds, but does not create, a file path in the app's external Pictures folder, named with
     * the current time to the second, so two calls within one second give the same name. If the
     * folder is unavailable, the null parent makes the path relative.
     */
    private fun createVideoFile(): File {
        // 生成压缩视频的文件名
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = BaseApplication.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File(storageDir, "REN_COMPRESS_VIDEO_${timeStamp}_.mp4")
    }
}
