/*
 * Shows five built-in feedback question categories as chips, with one of them highlighted.
 * currentSelectedItem holds the highlighted index. Tapping a chip stores its position and redraws
 * every row, so the old chip loses its highlight and the new one gains it. The highlighted chip
 * uses white text on the blue drawable; the others use dark gray text on the gray one.
 */
package com.dz.module_home.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zh.module_home.R

class FeedbackQuestionTypeAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The labels are built in, and getItemCount follows this array's length.
     */
    private val typeList = arrayOf("账号密码", "功能使用", "安全问题", "功能异常", "其他问题")

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Index into typeList. It starts at 0, so the first category is highlighted before any tap.
     */
    private var currentSelectedItem: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            inflater.inflate(
                R.layout.item_module_home_question_type,
                parent,
                false
            )
        return QuestionTypeViewViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        setItem(holder as QuestionTypeViewViewHolder, position)
    }

    private fun setItem(holder: QuestionTypeViewViewHolder, position: Int) {
        holder.text.text = typeList[position]
        if (position == currentSelectedItem) {
            holder.text.setTextColor(0xffffffff.toInt())
            holder.text.setBackgroundResource(R.drawable.corner_x50_blue_one)
        } else {
            holder.text.setTextColor(0xff333333.toInt())
            holder.text.setBackgroundResource(R.drawable.corner_x50_gray_one)
        }
        // The click captures the bound position. Since typeList never changes, that position stays
        // valid.
        holder.text.setOnClickListener {
            currentSelectedItem = position;
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return typeList.size
    }

    class QuestionTypeViewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var text = view.findViewById<TextView>(R.id.text)
    }
}
