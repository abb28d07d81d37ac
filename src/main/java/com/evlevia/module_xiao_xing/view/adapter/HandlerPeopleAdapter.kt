/*
 * Lists handling staff as a name followed by a coloured phone number, and lets the user call one
 * of them after confirming in a dialog. setData splits two comma-separated strings into parallel
 * name and phone lists that share an index. The row count follows the name list. Each row's text
 * is built as HTML so that the number shows in colour, and tapping a row opens a confirmation
 * dialog whose confirm action starts a call to that row's number.
 */
package com.evlevia.module_xiao_xing.view.adapter

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dz.library_dialog.dialog.CommonTagDialog
import com.evlevia.module_xiao_xing.R

class HandlerPeopleAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var inflater = LayoutInflater.from(context)
    private val handlerPeoples = ArrayList<String>()
    /**
     * Index i matches name index i in handlerPeoples, and each row reads this list at its own
     * position, so the list needs at least as many entries as there are names.
     */
    internal val handlerPhones = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_module_xiao_xing_handler_people, parent, false)
        return PeopleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as PeopleViewHolder)
    }

    override fun getItemCount(): Int {
        // Only names are counted, and phones past that count are never shown.
        return handlerPeoples.size
    }

    /**
     * Name A with phone 1 reads A（1) with the 1 in #3FA4FF. The row's root view is cast to
     * TextView, so the item layout's root must be one.
     */
    private fun setItem(holder: PeopleViewHolder) {
        (holder.itemView as TextView).text =
            Html.fromHtml(handlerPeoples[holder.layoutPosition] + "（<font color=#3FA4FF>" + handlerPhones[holder.layoutPosition] + "</font>)")
        holder.itemView.setOnClickListener {
            CommonTagDialog(context)
                .show(content = "您要联系该工作人员么？")
                .setOnSureClickListener {
                    // The number is looked up again when the user confirms, through the holder's
                    // position at that moment.
                    val data = Uri.parse("tel:" + handlerPhones[holder.layoutPosition])
                    val intent = Intent()
                    // ACTION_CALL places the call directly rather than opening the dialer, and
                    // needs the CALL_PHONE permission; without it the dialer is opened.
                    intent.action = if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                        PackageManager.PERMISSION_GRANTED) Intent.ACTION_CALL else Intent.ACTION_DIAL
                    intent.data = data
                    context.startActivity(intent)
                }
        }
    }

    /**
     * It has no fields of its own, and binding works on itemView directly.
     */
    private class PeopleViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Both strings are comma-separated and replace the lists, so "A,B" with "1,2" gives A(1)
     * and B(2). An empty string still yields one empty entry.
     */
    fun setData(handlerNames: String, handlerPhoneStr: String) {
        val list = handlerNames.split(",")
        val list1 = handlerPhoneStr.split(",")
        handlerPeoples.clear()
        handlerPhones.clear()
        handlerPeoples.addAll(list)
        handlerPhones.addAll(list1)
        notifyDataSetChanged()
    }
}
