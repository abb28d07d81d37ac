/*
 * Runs a bottom-sheet picker that walks a flat list of City records down a province, city and area
 * hierarchy, linked by parentId. Construction inflates the view, builds and shows the dialog, then
 * sorts the list and loads the level-1 entries into one shared adapter. Each tap loads the tapped
 * item's children. A tap with no children sends the three selections to the result listener and
 * hides the dialog. The three header TextViews let the user go back a level, and setColor marks
 * the active one.
 */
package com.dz.module_work_order.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.dip2px
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.City
import com.dz.module_work_order.view.adapter.CityListAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class LocationSelectedDialog(var context: Context, var cityList: MutableList<City>) :
    View.OnClickListener {
    private val inflater = LayoutInflater.from(context)
    private lateinit var province: TextView
    private lateinit var city: TextView
    private lateinit var area: TextView
    private lateinit var dialog: BottomSheetDialog
    private lateinit var dialogView: View
    private val provinceList = mutableListOf<City>()
    private lateinit var addressContent: RecyclerView
    private lateinit var mCityListAdapter: CityListAdapter
    private var selectedProvince: City? = null
    private var selectedCity: City? = null
    private var selectedArea: City? = null
    private var currentCity: City? = null
    private var resultListener: ((
        province: City?,
        city: City?,
        area: City?,
        latitude: String,
        longitude: String,
        code: String
    ) -> Unit)? = null

    /**
     * Order matters: initDialog needs dialogView, and initData needs addressContent, both set by
     * initView.
     */
    init {
        initView()
        initDialog()
        initData()
    }

    private fun initData() {
        //对省市区数据按首字母排序
        if (cityList.size > 1) {
            // sortBy sorts the caller's list in place, so the list passed in is reordered too.
            cityList.sortBy {
                it.pingying
            }
        }
        //初始显示省
        cityList.forEach {
            if (it.level == 1) provinceList.add(it)
        }
        addressContent.layoutManager = LinearLayoutManager(context)
        mCityListAdapter = CityListAdapter(context)
        addressContent.adapter = mCityListAdapter
        mCityListAdapter.setData(provinceList)
        mCityListAdapter.setOnItemClickListener {
            // Children are found by scanning the whole list on every tap.
            val tempList = mutableListOf<City>()
            cityList.forEach { item ->
                if (item.parentId == it.id) tempList.add(item)
            }
            // Picking a province clears the city and area, and picking a city clears the area. Any
            // level other than 1 or 2 is treated as an area.
            when (it.level) {
                1 -> {
                    selectedProvince = it
                    province.text = selectedProvince?.name
                    province.visibility = View.VISIBLE
                    city.visibility = View.VISIBLE
                    city.text = "请选择城市"
                    setColor(city)
                    selectedCity = null
                    selectedArea = null
                    area.visibility = View.GONE
                }
                2 -> {
                    selectedCity = it
                    city.text = selectedCity?.name
                    city.visibility = View.VISIBLE
                    area.visibility = View.VISIBLE
                    area.text = "请选择区域"
                    setColor(area)
                    selectedArea = null
                }
                else -> {
                    selectedArea = it
                    area.text = selectedArea?.name
                    area.visibility = View.VISIBLE
                }
            }
            currentCity = it
            mCityListAdapter.setData(tempList)
            // An empty child list means a leaf. For example, a city with no areas fires the
            // listener with selectedArea null. Then lat, lon and id turn into the text "null"
            // through Kotlin's nullable toString.
            if (tempList.size == 0) {
                resultListener?.invoke(
                    selectedProvince,
                    selectedCity,
                    selectedArea,
                    selectedArea?.lat.toString(),
                    selectedArea?.lon.toString(),
                    selectedArea?.id.toString()
                )
                // hide keeps the dialog and its state, so show() can display it again.
                dialog.hide()
            }
        }
    }

    private fun initView() {
        dialogView = inflater.inflate(R.layout.dialog_work_order_location_selected, null, false)
        addressContent = dialogView.findViewById(R.id.re_address_content)
        province = dialogView.findViewById(R.id.tv_province)
        province.setOnClickListener(this)
        city = dialogView.findViewById(R.id.tv_city)
        city.setOnClickListener(this)
        area = dialogView.findViewById(R.id.tv_area)
        area.setOnClickListener(this)
    }

    private fun initDialog() {
        dialog = BottomSheetDialog(context)
        dialog.setContentView(dialogView)
        // Clearing the sheet container's background lets the inflated layout's own background
        // show.
        val parent = dialog.window?.findViewById<View>(R.id.design_bottom_sheet)
        parent?.setBackgroundResource(android.R.color.transparent)
        // dialogView.parent exists only after setContentView, so this must come after it.
        val behavior = BottomSheetBehavior.from((dialogView.parent as View))
        behavior.peekHeight = dip2px(context, 600F)
        // The dialog is already visible once the constructor returns.
        dialog.show()
    }

    fun show() {
        dialog.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_province -> {
                // Reloads the level-1 list and passes the current province as the adapter's second
                // argument.
                mCityListAdapter.setData(provinceList, selectedProvince)
                setColor(province)
            }
            R.id.tv_city -> {
                // The list is reloaded only when both levels are chosen. Otherwise only the
                // highlight moves.
                if (selectedProvince != null && selectedCity != null) {
                    updateLocation(selectedProvince!!, selectedCity!!)
                }
                setColor(city)
            }
            R.id.tv_area -> {
                if (selectedCity != null && selectedArea != null) {
                    updateLocation(selectedCity!!, selectedArea!!)
                }
                setColor(area)
            }
        }
    }

    private fun setColor(view: TextView) {
        // Resets all three headers to grey, then turns the given one blue.
        province.setTextColor(0xff333333.toInt())
        city.setTextColor(0xff333333.toInt())
        area.setTextColor(0xff333333.toInt())
        view.setTextColor(0xff3fa4ff.toInt())
    }

    /**
     * Lists the children of the first argument, which are the siblings of the second argument. The
     * second argument goes to the adapter.
     */
    private fun updateLocation(city: City, currentCity: City) {
        val tempList = mutableListOf<City>()
        cityList.forEach {
            if (it.parentId == city.id) tempList.add(it)
        }
        mCityListAdapter.setData(tempList, currentCity)
    }

    fun setListener(
        resultListener: (
            province: City?,
            city: City?,
            area: City?,
            latitude: String,
            longitude: String,
            code: String
        ) -> Unit
    ) {
        // Replaces any earlier listener. A leaf reached before this call reports to no one.
        this.resultListener = resultListener
    }
}
