/*
 * Fetches the building tree nodes for the optional buildId as one flat list and rebuilds it into a
 * nested tree, which is published through roomList. getRegionFloorSpace sends the request,
 * dealList picks the root nodes, and test links children below them level by level. selectedRoom
 * and origin are not read by this class.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_work_order.bean.Room
import com.dz.module_work_order.bean.WorkorderBuildTree
import com.dz.module_work_order.net.WorkOrderApiRetrofit

class FloorAndRoomSearchingViewModel : BaseViewModel() {

    var selectedRoom: Room? = null
    var roomList = MutableLiveData<ArrayList<WorkorderBuildTree>>()

    var buildId: String? = null

    var origin: String = ""

    /**
     * The map carries buildId only when it is set, so an unset buildId sends an empty map. A
     * failure goes to failureMessage and a success with null data publishes nothing, so roomList
     * keeps its old value in both cases.
     */
    fun getRegionFloorSpace(searchName: String) {
        val map = HashMap<String, String>()
        buildId?.let {
            map["buildId"] = it
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getBuildTreeNodes(map)
            ,
            failure = {
                failureMessage.value = it
            }
        ) {
            it.data?.let {
                dealList(it)
            }
        }
    }

    private fun dealList(rootList : ArrayList<WorkorderBuildTree>) {
        val map = HashMap<String, WorkorderBuildTree>()
        val returnList = ArrayList<WorkorderBuildTree>()
        val parentsList = HashMap<String, WorkorderBuildTree>()

        rootList.forEach {
            parentsList[it.id.toString()] = it
        }

        // Top-level nodes: parent "0" that is not itself part of the list
        rootList.forEach {
            // A node is a root only if its parentId matches no id in the list and also equals "0".
            // A node whose parent is absent but whose parentId is not "0" is dropped from the
            // tree. Example: ids 1 (parent "0"), 2 (parent 1) and 3 (parent 9) give the single
            // root 1, with 2 under it and 3 left out.
            if (parentsList[it.parentId] == null) {
                if (it.parentId == "0") {
                    map[it.id.toString()] = it
                    returnList.add(it)
                }
            }

        }

        test(returnList, rootList)
        // The tree is published only after every level has been linked, so observers see complete
        // children lists.
        roomList.value = returnList

    }

    /**
     * Works depth first. For each node it scans the whole flat list for nodes naming it as parent
     * and appends them after any existing children, creating the list when it is null. Each match
     * gets a level one above its parent, for example a root at level 0 gives children at level 1,
     * and then the method recurses into the filled children.
     */
    fun test(testList: ArrayList<WorkorderBuildTree>, rootRegionList : ArrayList<WorkorderBuildTree>) {

        testList.forEach {
            rootRegionList.forEach { region->
                if (it.id == region.parentId) {
                    if (it.children == null) {
                        it.children = arrayListOf()
                    }
                    region.level = it.level + 1
                    it.children?.add(region)
                }
            }

            if (it.children?.isNotEmpty() == true) {
                it.children?.let { children ->
                    test(children, rootRegionList)
                }
            }
        }
    }
}
