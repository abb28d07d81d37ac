/*
 * Shows a list of services, each with a name, a description, a price line and a +/− quantity
 * stepper, whose behaviour depends on the integer mode set through setModel. In mode 1, quantities
 * live in a separate selected list and are looked up by equality against the bound item. In the
 * other modes, the quantity is kept on the item itself. Click handlers created in setItem change
 * these lists and the row's views directly, then call whichever optional listener lambdas the
 * caller has registered. setModel does not refresh the list, so call it before data is bound.
 */
package com.dz.module_work_order.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.module_base.utils.transNum
import com.dz.module_work_order.R
import com.dz.module_work_order.bean.Service

class ServiceListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context:Context
    private var inflater:LayoutInflater
    /**
     * Backs getItemCount and row binding; every position lookup in the click handlers indexes into
     * this list.
     */
    private var dataList = ArrayList<Service>() // 默认数据（服务系列内的数据）
    /**
     * Entries are found with contains/indexOf, so a match depends on Service equality and need not
     * be the same instance as the row's item.
     */
    private var selectedDataList = ArrayList<Service>() // 默认选中的数据（在销售服务内被选中的）
    private var serviceSelectedListener:((Service, View) ->Unit)? = null
    private var serviceMinusListener:(()->Unit)? = null
    private var deleteListener:(()->Unit)? = null
    private var minusListener:(()->Unit)? = null
    private var addListener:(()->Unit)? = null

    /**
     * Any value other than 1, 2 or 3 leaves visibility as inflated on bind, and clicks then take
     * the non-1 branches.
     */
    private var model =1 // 1: 服务系列内的页面，2：销售详情页面，3：工单详情页面

    init {
        this.context = context
        inflater = LayoutInflater.from(context)
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view:View = inflater.inflate(R.layout.item_module_work_order_service, parent, false)
        return ServiceViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ServiceViewHolder
        setItem(viewHolder)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun setItem(holder: ServiceViewHolder) {
        // Uses the holder's layoutPosition at bind time rather than the position argument.
        val service = dataList[holder.layoutPosition]
        holder.tvName.text = service.name
        holder.tvDescribe.text = service.descInfo
        holder.tvPrice.text = "价格：${transNum(service.materialPrice.toString())}元"

        if (model == 1) {
            if (selectedDataList.contains(service)) { // 判断是否选中
                holder.tvNum.visibility = View.VISIBLE
                holder.minus.visibility = View.VISIBLE
                // The count shown comes from the matching selected entry, not from the bound item.
                val listed = selectedDataList[selectedDataList.indexOf(service)] // 选中的数据
                holder.tvNum.text = transNum(listed.quantity.toString())

            } else {
                holder.tvNum.visibility = View.GONE
                holder.minus.visibility = View.GONE
            }

        }else if (model == 2){
            // Example: a quantity of 2.0 shows the stepper with transNum of "2.0"; a quantity of 0
            // hides both the count and the minus sign.
            if (service.quantity > 0f) {
                holder.tvNum.visibility = View.VISIBLE
                holder.minus.visibility = View.VISIBLE
                holder.tvNum.text = transNum(service.quantity.toString())
            } else {
                holder.tvNum.visibility = View.GONE
                holder.minus.visibility = View.GONE
            }
        }else if(model == 3) {
            // Mode 3 is display only: the plus sign stays in place but is invisible, and the price
            // and minus sign are removed.
            holder.tvNum.visibility = View.VISIBLE
            holder.add.visibility = View.INVISIBLE // 隐藏 + 号
            holder.tvPrice.visibility = View.GONE
            holder.minus.visibility = View.GONE
            holder.tvNum.text = transNum(service.quantity.toString())
        }


        // A new lambda replaces the old one on each bind; it captures this bind's service but
        // reads model when clicked.
        holder.add.setOnClickListener{

            if (model == 1) {
                if (selectedDataList.contains(service)) { // 判断是否选中
                    val listed = selectedDataList[selectedDataList.indexOf(service)] // 选中的数据
                    listed.quantity = listed.quantity + 1f
                } else {
                    // The first press sets quantity to 1 and adds this instance to the selected
                    // list, so later presses find it; for example, 0, then 1, then 2.
                    service.quantity = 1.0f
                    selectedDataList.add(service)
                    holder.tvNum.visibility = View.VISIBLE
                    holder.minus.visibility = View.VISIBLE

                }
                holder.tvNum.text = transNum(selectedDataList[selectedDataList.indexOf(service)].quantity.toString())
                // Passes the item at the current layout position together with the + view.
                serviceSelectedListener?.invoke(dataList[holder.layoutPosition], holder.add)
            } else {
                // In modes other than 1, the quantity is stored on the item itself and the row is
                // shown as counted.
                service.quantity += 1f
                holder.tvNum.text = transNum(service.quantity.toString())
                holder.tvNum.visibility = View.VISIBLE
                holder.minus.visibility = View.VISIBLE
                addListener?.invoke()
            }
        }

        holder.minus.setOnClickListener{
            if (model == 1) {
                // 减，需要判断该条数据是否在选中的数据中，
                // 如果存在，那么需要在该条数据的数量为1时减掉该数据，视图也重置。
                if (selectedDataList.contains(service)) { // 判断是否选中
                    var listed = selectedDataList[selectedDataList.indexOf(service)] // 选中的数据
                    // Example: 3.0 becomes 2.0; at 1.0 a press sets 0, drops the entry from the
                    // selected list and hides the stepper.
                    if (listed.quantity <= 1f) { // count只能最小为1，为1时再减，会删除该数据，同时重置视图
                        listed.quantity = 0f // 重置数据
                        holder.tvNum.text = listed.quantity.toString()
                        selectedDataList.remove(listed)
                        holder.tvNum.visibility = View.GONE
                        holder.minus.visibility = View.GONE
                    } else {
                        listed.quantity = listed.quantity + (-1)
                        holder.tvNum.text = transNum(listed.quantity.toString())
                    }
                }

                // Called on every minus press in mode 1, even when the item was not selected.
                serviceMinusListener?.invoke()
            } else {
                // Outside mode 1, going below 1 removes the row from dataList itself;
                // deleteListener then runs before minusListener.
                if (service.quantity <= 1f) {
                    service.quantity = 0f
                    dataList.removeAt(holder.layoutPosition)
                    notifyItemRemoved(holder.layoutPosition)
                    deleteListener?.invoke()
                    minusListener?.invoke()
                } else {
                    service.quantity = service.quantity + (-1)
                    holder.tvNum.text = transNum(service.quantity.toString())
                    minusListener?.invoke()
                }
            }

        }
    }

    /**
     * When isRefresh is false the new items are appended. The single service is added before the
     * list, so setData([A,B], C) gives [C,A,B]. The whole list is then redrawn.
     */
    fun setData(list:ArrayList<Service>? = null,service: Service? = null,isRefresh:Boolean= true) {
        if (isRefresh) dataList.clear()
        service?.let {
            dataList.add(it)
        }
        list?.let{
            dataList.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, so changes made through it bypass any notify call.
     */
    fun getData():ArrayList<Service>{
        return dataList
    }

    fun getSelectedData():ArrayList<Service>{
        return selectedDataList
    }

    fun setOnServiceSelectedListener(listener:(Service, View) ->Unit) {
        serviceSelectedListener = listener
    }

    fun setOnServiceMinusListener(listener:()->Unit) {
        serviceMinusListener = listener
    }

    /**
     * Only rows bound afterwards pick up the new display; existing click handlers use it on their
     * next press.
     */
    fun setModel(model: Int = 1) {
        this.model = model
    }

    fun setDeleteListener(listener:()->Unit) {
        deleteListener = listener
    }

    fun setMinusListener(listener:()->Unit) {
        minusListener = listener
    }

    fun setAddListener(listener:()->Unit) {
        addListener = listener
    }

    /**
     * Copies the references into the adapter's own list, so + and − presses change the quantity on
     * the caller's Service objects.
     */
    fun setSelectedServiceList(selectedList:List<Service>){
        selectedDataList.clear()
        selectedDataList.addAll(selectedList)
        notifyDataSetChanged()
    }


    /**
     * Looks up the six row views once per holder so that binding does not repeat findViewById.
     */
    class ServiceViewHolder(v: View):RecyclerView.ViewHolder(v) {
        var tvName = v.findViewById<TextView>(R.id.tv_name)
        var tvDescribe = v.findViewById<TextView>(R.id.tv_describe)
        var tvPrice = v.findViewById<TextView>(R.id.tv_price)
        var add = v.findViewById<TextView>(R.id.add) // + 号
        var tvNum = v.findViewById<TextView>(R.id.tv_num) // 数量
        var minus = v.findViewById<TextView>(R.id.minus)  // - 号
    }
}
