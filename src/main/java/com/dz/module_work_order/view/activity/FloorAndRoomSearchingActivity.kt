/*
 * Lets the user pick a repair location from a tree of regions, floors and spaces and returns the
 * choice to the calling screen. initView stores the launch extras on the view model and wires the
 * list, the buttons and the search box, while initData observes roomList and failureMessage and
 * then requests data with an empty keyword. The search button queries the view model again with
 * the typed text, and typing in the box only filters the tree that is already loaded, through
 * filter. On confirm, rev writes the path from a root node to the selected node into newarr, and
 * sure turns that path into a Room result.
 */
package com.dz.module_work_order.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.snackBar
import com.dz.module_base.view.activity.base.BaseActivity
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Room
import com.dz.module_work_order.bean.WorkorderBuildTree
import com.dz.module_work_order.viewModel.FloorAndRoomSearchingViewModel
import unnamed.BuildTreeAdapter

@Route(path = "/module_work_order/FloorAndRoomSearchingActivity")
class FloorAndRoomSearchingActivity : BaseActivity<FloorAndRoomSearchingViewModel>()
    , View.OnClickListener {

    /**
     * Created in initView, so it stays null until then, and every use goes through ?.
     */
    private var adapter: BuildTreeAdapter? = null

    override fun createViewModule(): FloorAndRoomSearchingViewModel {
        return ViewModelProvider(this)[FloorAndRoomSearchingViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module_work_order_floor_room_searching
    }

    override fun isHaveTitles(): Boolean {
        return true
    }

    override fun initView() {

        val locationId = intent.extras?.getString("locationId")
        val name = intent.extras?.getString("name")
        val origin = intent.extras?.getString("origin")
        val selectedRoom = intent.extras?.getSerializable("selectedRoom") as Room?
        findViewById<TextView>(R.id.tv_location).let {
            it.text = name
        }

        // A missing origin is stored as an empty string, so sure() returns the Room as a single
        // "selectedRoom" extra unless origin is exactly "release".
        getMViewModel()?.buildId = (locationId)
        getMViewModel()?.origin = (origin ?: "")
        getMViewModel()?.selectedRoom = (selectedRoom)

        findViewById<RecyclerView>(R.id.rc_container).let {
            it.layoutManager = LinearLayoutManager(this)
            adapter = BuildTreeAdapter()
            it.adapter = adapter
        }
        findViewById<TextView>(R.id.tv_search).let {
            it.setOnClickListener(this)
        }
        findViewById<Button>(R.id.bt_sure).let {
            it.setOnClickListener(this)
        }

        findViewById<Button>(R.id.btn_clear).let {
            it.setOnClickListener(this)
        }
        //搜索框输入时在本地过滤已加载的列表
        findViewById<EditText>(R.id.et_search_bar).let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {

                    // Until roomList holds data there is nothing to filter, and this check also
                    // keeps the !! below from failing on null.
                    if (getMViewModel()?.roomList?.value.isNullOrEmpty()) {
                        return
                    }

                    // When the box is cleared, the full loaded tree is shown again.
                    if (TextUtils.isEmpty(s)) {
                        adapter?.setNewInstance(getMViewModel()?.roomList?.value)
                    } else {
                        val list =
                            filter(getMViewModel()?.roomList?.value!!, s.toString())
                        adapter?.setNewInstance(list)

                    }
                }

            })
        }
    }

    /**
     * Matches by case-sensitive substring. A node whose name matches is kept whole with all its
     * children. Otherwise it is kept only if some descendant matches, as a new collapsed copy
     * holding just the matching children. Example: region "A" with floors "1F" and "2F" and the
     * text "2" gives a copy of "A" with children [2F].
     */
    fun filter(
        data: ArrayList<WorkorderBuildTree>,
        text: String
    ): ArrayList<WorkorderBuildTree> {
        val result = ArrayList<WorkorderBuildTree>()
        data.forEach {
            if (it.name.contains(text)) {
                result.add(it)
            } else if (!it.children.isNullOrEmpty()) {
                val child = filter(it.children, text)
                if (child.isNotEmpty()) {
                    // Building a copy leaves the original children in roomList untouched, so later
                    // filters and clearing the box still see the full tree.
                    val item = WorkorderBuildTree()
                    item.id = it.id
                    item.children = child
                    item.extra = it.extra
                    item.isExpand = false
                    item.level = it.level
                    item.name = it.name
                    item.parentId = it.parentId
                    item.weight = it.weight
                    result.add(item)
                }
            }
        }
        return result
    }

    override fun initData() {
        observeRoomList()
        observeFailureMessage()
        getMViewModel()?.getRegionFloorSpace("")
    }

    private fun observeFailureMessage() {
        // On failure the loading dialog is dismissed and normal() is called, and the list keeps
        // what it already shows.
        getMViewModel()?.failureMessage?.observe(this) {
            dismissLoadingDialog()
            normal()
        }
    }

    private fun observeRoomList() {
        getMViewModel()?.roomList?.observe(this) {
            // Null values are skipped, so the previous list stays on screen.
            if (it != null) {
                adapter?.setNewInstance(it)
            }
        }
    }

    override fun setTitle(): String {
        return "报修位置"
    }

    override fun isHaveStatus(): Boolean {
        return true
    }

    /**
     * Holds the working path for sure(), which clears it before each call to rev.
     */
    val newarr = ArrayList<WorkorderBuildTree>()
    /**
     * Depth-first search for id. The `return true` inside forEach returns from rev itself. On the
     * way back up, each ancestor is inserted at index 0, so for region R > floor F > space S with
     * S selected, newarr ends as [R, F, S]. If id is not found, the result is false and nothing is
     * added.
     */
    fun rev(data: ArrayList<WorkorderBuildTree>, id: String): Boolean {
        data.forEach {
            if (it.id == id) {
                newarr.add(0, it)
                return true
            }
            if (!it.children.isNullOrEmpty()) {
                if (rev(it.children, id)) {
                    newarr.add(0, it)
                    return true
                }
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Unlike typing in the box, this asks the view model to load data for the trimmed
            // text.
            R.id.tv_search -> {
                getMViewModel()?.getRegionFloorSpace(
                    findViewById<EditText>(R.id.et_search_bar).text.toString().trim()
                )
            }
            R.id.btn_clear -> {
                // Clears the adapter's selection and redraws the list so no row shows as selected.
                adapter?.select = null
                adapter?.notifyDataSetChanged()
            }
            R.id.bt_sure -> {
                sure()
            }
        }
    }

    private fun sure() {
        if (adapter?.select == null) {
            findViewById<Button>(R.id.bt_sure).snackBar("请选择详细地址")
            return
        }
        newarr.clear()
        // Searches the adapter's current data, which may be a filtered copy; the copies keep id
        // and extra, so the path still resolves.
        val arr = adapter?.data as ArrayList<WorkorderBuildTree>
        rev(arr, adapter?.select?.id!!)
        val strSpa = StringBuilder()
        val strFoor = StringBuilder()
        val strRegion = StringBuilder()
        var spaceId = ""
        var floorId = ""
        var regionId = ""
        // Names of the same type are joined with "-", and each id ends up as the deepest node of
        // that type. For [R "A", F "3F", S "301"] this gives region "A", floor "3F" and space
        // "301". Other types are ignored, and a type that is absent leaves its name and id empty.
        newarr.forEach {
            if ("buildSpace" == it.extra.type) {
                if (!TextUtils.isEmpty(strSpa)) {
                    strSpa.append("-")
                }
                strSpa.append(it.name)
                spaceId = it.id
            } else if ("buildFloor" == it.extra.type) {
                if (!TextUtils.isEmpty(strFoor)) {
                    strFoor.append("-")
                }
                strFoor.append(it.name)
                floorId = it.id
            } else if ("buildRegion" == it.extra.type) {
                if (!TextUtils.isEmpty(strRegion)) {
                    strRegion.append("-")
                }
                strRegion.append(it.name)
                regionId = it.id
            }
        }
        val room = Room(
            regionId,
            strRegion.toString(),
            floorId,
            strFoor.toString(),
            spaceId,
            strSpa.toString()
        )
        val intent = Intent()
        // "release" callers receive six separate extras; all other callers receive the Room object
        // under "selectedRoom".
        if (getMViewModel()?.origin == "release") {
            intent.putExtra("buildRegionId", room.buildRegionId)
            intent.putExtra("buildRegionName", room.buildRegionName)
            intent.putExtra("buildFloorId", room.buildFloorId)
            intent.putExtra("buildFloorName", room.buildFloorName)
            intent.putExtra("buildSpaceId", room.buildSpaceId)
            intent.putExtra("buildSpaceName", room.buildSpaceName)
        } else {
            intent.putExtra("selectedRoom", room)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
