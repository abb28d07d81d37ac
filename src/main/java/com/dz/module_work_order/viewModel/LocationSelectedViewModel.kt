/*
 * Loads buildings near a position, or matching an area and a name, as a plain list or page by
 * page, and publishes them through locationList; cityList receives the area list. Coordinates
 * passed to the lat/lon methods are stored and reused by the area/name searches. With
 * isNeedProject set, the ids in projectList are sent. If that list is empty, the lat/lon methods
 * first fetch projects through getProjectList, which then calls back into the paged lat/lon
 * request.
 */
package com.dz.module_work_order.viewModel

import androidx.lifecycle.MutableLiveData

import com.dz.module_base.viewModel.BaseViewModel
import com.dz.module_database.home.Project
import com.dz.module_work_order.bean.City
import com.dz.module_work_order.bean.Location
import com.dz.module_work_order.net.WorkOrderApiRetrofit

class LocationSelectedViewModel : BaseViewModel() {

    var locationList = MutableLiveData<ArrayList<Location>>()
    var cityList = MutableLiveData<MutableList<City>>()

    var areaId: String? = null
    var latitude: String? = null
    var longitude: String? = null

    var origin: String = ""
    var projectList = arrayListOf<Project>()

    /**
     * Holds the page number from the last paged response, not the number that was asked for.
     */
    var current: Int = 1
    /**
     * True when the last page held at least as many records as the page size in the response. For
     * example, 20 records at size 20 means another page may follow, and 15 records at size 20
     * clears it.
     */
    var haveMore = true

    var isRefresh = true

    var currentInterface : String = ""

    /**
     * If projects are needed but none are loaded, it fetches them and returns. getProjectList then
     * sends the paged request for page 1, not this plain-list request.
     */
    fun getBuildInfoListByLatLon(lat: String?, lon: String?, isNeedProject: Boolean = false) {
        if (isNeedProject) {
            if (projectList.size == 0) {
                getProjectList(lat, lon, isNeedProject)
                return
            }
        }
        val map = HashMap<String, Any>()
        // The literal string "null" counts as a missing coordinate, so it is neither stored nor
        // sent.
        if (lat != null && lat != "null") {
            latitude = lat
            map["lat"] = lat
        }
        if (lon != null && lon != "null") {
            longitude = lon
            map["lon"] = lon
        }
        if (isNeedProject) {
            val ids = arrayListOf<String>()
            projectList.forEach {
                ids.add(it.id.toString())
            }
            map["projectIds"] = ids
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getBuildInfoListByLatLon(map),
            failure = {
                failureMessage.value = it
            }
        ) {
            // Null data publishes an empty list, so observers still get an update.
            if (it.data == null) {
                locationList.value = arrayListOf()
            }
            it.data?.let { data ->
                locationList.value = data
            }
        }
    }

    fun getBuildInfoPageByLatLon(current: Int, lat: String?, lon: String?, isNeedProject: Boolean = false) {

        val map = HashMap<String, Any>()
        // Filters are nested under searchParam, next to current and size, and the page size is
        // fixed at 20.
        map["current"] = current
        map["size"] = 20
        val searchParam = HashMap<String, Any>()
        map["searchParam"] = searchParam

        if (isNeedProject) {
            if (projectList.size == 0) {
                // Projects are loaded first; the page request is repeated once they arrive
                getProjectList(lat, lon, isNeedProject)
                return
            }
        }
        if (lat != null && lat != "null") {
            latitude = lat
            searchParam["lat"] = lat
        }
        if (lon != null && lon != "null") {
            longitude = lon
            searchParam["lon"] = lon
        }
        if (isNeedProject) {
            val ids = arrayListOf<String>()
            projectList.forEach {
                ids.add(it.id.toString())
            }
            searchParam["projectIds"] = ids
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getBuildInfoPageByLatLon(map),
            failure = {
                failureMessage.value = it
            }
        ) {
            // Missing records publish an empty list and leave current and haveMore unchanged.
            if (it.data?.records == null) {
                locationList.value = arrayListOf()
                return@request
            }
            this.current = it.data?.current!!

            it.data?.let { data ->
                data.records?.let { list ->
                    locationList.value = list
                    haveMore = list.size >= it.data?.size!!
                }

            }
        }
    }

    /**
     * Uses the coordinates stored by an earlier lat/lon call and leaves them out when none were
     * stored. It does not fetch projects first, so an empty projectList sends an empty id list. A
     * failure also clears locationList.
     */
    fun getBuildByAreaAndName(areaId: String, searchName: String, isNeedProject: Boolean = false) {
        val map = HashMap<String, Any>()
        latitude?.let {
            map["lat"] = it
        }
        longitude?.let {
            map["lon"] = it
        }
        map["searchName"] = searchName
        map["areaId"] = areaId
        if (isNeedProject) {
            val ids = arrayListOf<String>()
            projectList.forEach {
                ids.add(it.id.toString())
            }
            map["projectIds"] = ids
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getBuildByAreaAndName(map),
            failure = {
                failureMessage.value = it
                locationList.value = arrayListOf()
            }
        ) {
            if (it.data == null) {
                locationList.value = arrayListOf()
            }
            it.data?.let { data ->
                locationList.value = data
            }
        }
    }

    /**
     * Paged form of the area/name search. It uses the same searchParam nesting and the same page
     * size of 20 as getBuildInfoPageByLatLon.
     */
    fun getPageBuildByAreaAndName(current: Int, areaId: String, searchName: String, isNeedProject: Boolean = false) {
        val map = HashMap<String, Any>()
        map["current"] = current
        map["size"] = 20
        val searchParam = HashMap<String, Any>()
        map["searchParam"] = searchParam

        latitude?.let {
            searchParam["lat"] = it
        }
        longitude?.let {
            searchParam["lon"] = it
        }
        searchParam["searchName"] = searchName
        searchParam["areaId"] = areaId
        if (isNeedProject) {
            val ids = arrayListOf<String>()
            projectList.forEach {
                ids.add(it.id.toString())
            }
            searchParam["projectIds"] = ids
        }
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getPageBuildByAreaAndName(map),
            failure = {
                failureMessage.value = it
                locationList.value = arrayListOf()
            }
        ) {
            if (it.data?.records == null) {
                locationList.value = arrayListOf()
                return@request
            }
            this.current = it.data?.current!!

            it.data?.let { data ->
                data.records?.let { list ->
                    locationList.value = list
                    haveMore = list.size >= it.data?.size!!
                }

            }
        }
    }


    /**
     * Sends an empty map. Null data leaves cityList unchanged.
     */
    fun getAreaList() {
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getAreaList(HashMap<String, String>()),
            failure = {
                failureMessage.value = it
            }
        ) {
            it.data?.let {
                cityList.value = it.toMutableList()
            }
        }
    }

    /**
     * New projects are appended to whatever projectList already holds, not swapped in for it.
     */
    fun getProjectList(lat: String? = null, lon: String? = null, isNeedProject: Boolean = false) {
        request(
            WorkOrderApiRetrofit.getRequestService()!!.getProjectList(HashMap()),
            failure = {
                failureMessage.value = it
            }
        ) {
            it.data?.let { data ->
                projectList.addAll(data)
                // This request runs only when project data is non-null, and non-empty when projects are needed.
                if (!isNeedProject || projectList.isNotEmpty()) {
                    getBuildInfoPageByLatLon(1, lat, lon, isNeedProject)
                } else {
                    // Publishing an empty list here, instead of calling getBuildInfoPageByLatLon
                    // while projectList is still empty, keeps that method from calling
                    // getProjectList again in a loop.
                    locationList.value = arrayListOf()
                }
            }

        }
    }

}
