/*
 * Singleton that uploads locally stored tasks to the server and then refetches the task pool.
 * startPost sets isPosting and scans the tasks that TaskManager returns for codes 3 and 5. A task
 * whose spaces are all finished goes up whole through TaskHttp.sendAllSpaces; otherwise each
 * finished, not yet posted space is sent with sendSpace. postTask uploads a list one task at a
 * time, moving to the next task from each callback, and ends with getMyTask, whose callbacks clear
 * isPosting. request and addSubscription run Rx observables on the IO scheduler, deliver results
 * on the main thread, and keep them in one CompositeSubscription that unSubscribe cancels.
 */
package com.evlevia.module_equipment_management.utils

import com.dz.module_base.net.CallBack
import com.dz.module_base.utils.OfflineMostPost
import com.dz.module_base.utils.XLog
import com.dz.module_database.equipment.Task
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

object OfflinePostManager {

    val TAG = "OfflinePostManager"

    /**
     * Created lazily by postTask and reused for every later upload in its chain.
     */
    var taskHttp: TaskHttp? = null

    var taskList: ArrayList<Task>? = null

    /**
     * Set true by startPost and reset to false only by the callbacks of the fetch in getMyTask.
     */
    var isPosting = false
    private var mCompositeSubscription = CompositeSubscription()

    @Synchronized
    fun startPost() {
        // Returns before isPosting is set, so a rejected call leaves the flag as it was.
        if (OfflineMostPost.isDouble()) return
        XLog.i(TAG, "okhttp 开始离线上传")
        isPosting = true
        // 先检查空间是否上传
        offlineSpacePost()
    }

    /**
     * 遍历待签收，待同步的任务，判断各个空间的状态
     */
    @Synchronized
    private fun offlineSpacePost() {
        var offlineTaskList = TaskManager.queryAllTaskFromNative(arrayListOf(3, 5))
        if (offlineTaskList.isNullOrEmpty()) {
            return
        }
        for (task in offlineTaskList) {
            // 判断当前的任务是否需要全量上传
            if (checkIsAllFinished(task)) {
                val taskHttp = TaskHttp()
                taskHttp.sendAllSpaces(task, object : TaskHttp.HttpCallBack {
                    override fun fail(any: Any?) {
                    }

                    override fun success(any: Any?) {
                    }
                })
            } else { // 从task 拿出空间数据
                val spaces = task.taskSpaceList
                if (spaces.isNullOrEmpty()) continue
                for (s in spaces) {
                    // Only spaces with finishFlag 1 that are not yet posted are sent, each through
                    // its own TaskHttp instance.
                    if (s.finishFlag == 1 && !s.isPost) {

                        val taskHttp = TaskHttp()
                        taskHttp.sendSpace(s.buildSpaceId.toString(), task, object : TaskHttp.HttpCallBack {
                            override fun fail(any: Any?) {
                            }

                            override fun success(any: Any?) {
                            }
                        })

                    }
                }
            }
        }
    }

    /**
     * A null or empty space list counts as all finished, so such a task takes the full upload
     * path; flags [1, 1, 0] return false at the third space.
     */
    fun checkIsAllFinished(task: Task): Boolean {
        val spaces = task.taskSpaceList
        if (spaces != null) {
            for (s in spaces) {
                if (s.finishFlag != 1) {
                    return false
                }
            }
        }
        return true
    }

    @Synchronized
    fun postTask(tasks: ArrayList<Task>?) {
        if (tasks.isNullOrEmpty()) {
            getMyTask()
            return
        }
        if (taskHttp == null) {
            taskHttp = TaskHttp()
        }

        // The next task is sent only from the callback of the current one, so uploads run strictly
        // in order and the caller's list is emptied as they go.
        taskHttp?.sendAllSpaces(tasks!![0], object : TaskHttp.HttpCallBack {
            override fun fail(any: Any?) {
                // Both outcomes drop the head, so a failed task is not retried: three tasks give
                // three sendAllSpaces calls and then one getMyTask.
                tasks.removeAt(0)
                if (tasks.isNotEmpty())
                    postTask(tasks)
                else
                    getMyTask()
            }

            override fun success(any: Any?) {
                tasks.removeAt(0)
                if (tasks.isNotEmpty())
                    postTask(tasks)
                else
                    getMyTask()
            }
        })
    }

    /**
     * 网络恢复，发起上传，并且更新页面
     */
    private fun send(taskLists: ArrayList<Task>) {
        XLog.i(TAG, "有网络，开始提交数据")
        // Removal goes through the iterator so the list can shrink while it is walked; tasks with
        // isPost 1 are skipped before upload.
        val each = taskLists.iterator()
        while (each.hasNext()) {
            val task = each.next()
            if (task.isPost == 1) {
                each.remove()
            }
        }
        postTask(taskLists)
    }

    /**
     * 上传结束后，请求服务器重新拉取
     */
    fun getMyTask() {
        XLog.i(TAG, "getMyTask 拉取我的任务池数据")
        // Blocks the calling thread for 300 ms before the task list is fetched.
        Thread.sleep(300)
        EquipmentMyTaskHelp.getTaskList({
            isPosting = false
        }, {
            isPosting = false
        })
    }

    private fun <O> request(observable: Observable<O>, failure: (String) -> Unit, succeed: (O) -> Unit) {
        val subscriber = CallBack(failure, succeed)
        addSubscription(observable, subscriber)
    }

    private fun <O> addSubscription(observable: Observable<O>, subscriber: Subscriber<O>) {
        // Adding to the composite lets unSubscribe cancel every request still in flight.
        mCompositeSubscription.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber))
    }

    fun unSubscribe() {
        if (mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe()
        }
    }

}
