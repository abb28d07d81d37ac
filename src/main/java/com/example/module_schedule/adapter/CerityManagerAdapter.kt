/*
 * Binds each person to a row with name, user id, position and the types of all their certificates
 * joined into one line.
 */
package com.example.module_schedule.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.module_schedule.R
import com.example.module_schedule.bean.CentifyBean

class CerityManagerAdapter : BaseQuickAdapter<CentifyBean, BaseViewHolder>(R.layout.item_centify_manger) {
    override fun convert(holder: BaseViewHolder, item: CentifyBean) {
        val name = item.userName + " " + item.userId
        holder.setText(R.id.tv_people_name, name)
        holder.setText(R.id.tv_position, item.positionName)
        val list = item.fileList
        // Null and empty lists both clear the text so recycled rows show no old types.
        if (list == null || list.isEmpty()) {
            holder.setText(R.id.tv_centify_name, "")
        } else {
            val stringBuilder = StringBuilder()
            for (certiy in list) {
                stringBuilder.append(certiy.typeName).append("、")
            }
            // Drops the trailing separator added by the loop: types A and B build "A、B、", which
            // becomes "A、B".
            val newStr = stringBuilder.toString().substring(0, stringBuilder.toString().lastIndex)
            holder.setText(R.id.tv_centify_name, newStr)
        }
    }


}
