/*
 * Lists fragment1 names as clickable cards and turns a click into a background image choice for
 * the ClockFragment. Binding only sets the card text; a listener attached once per holder reads
 * that text back, decodes a group number and a one-based index from it, and passes the matching
 * drawable id from one of two five-entry tables to rv_neizhi_tupian.
 */
package com.evreren.widget.jianguo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

class fragment1Adapter(private val mfragment1List: List<fragment1>, private val cl: ClockFragment): RecyclerView.Adapter<fragment1Adapter.ViewHolder>() {
    private var mContext: Context? = null
    private val neizhi_img1 = intArrayOf(
        R.drawable.images_5,
        R.drawable.images_4,
        R.drawable.images_3,
        R.drawable.images_2,
        R.drawable.images_1
    )
    private val neizhi_img2 = intArrayOf(
        R.drawable.images2_chun,
        R.drawable.images2_xia,
        R.drawable.images2_qiu,
        R.drawable.images2_dong,
        R.drawable.images2_5
    )
    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var cardView: CardView
        var t: TextView
        init {
            cardView = view as CardView
            t = view.findViewById(R.id.fruit_name)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (mContext == null) {
            mContext = parent.context
        }
        val view = LayoutInflater.from(mContext).inflate(R.layout.fragment1_item, parent, false)
        //加载布局
        val viewHolder = ViewHolder(view)
        // The listener reads the holder's text at click time, so a recycled holder acts on the
        // item it currently shows. Example: "ab1_3" gives "1_3", which splits to group 1 and index
        // 3, giving neizhi_img1[2]. The text needs five or more characters and an index of 1 to 5,
        // and other groups do nothing.
        viewHolder.cardView.setOnClickListener {
            //监听点击事件
            val type_position = viewHolder.t.text.toString().substring(2, 5).split("_")  //拿到当前item前几个数，拆分看是哪个（第几个按钮），type_position0是第几个背景，1是哪一个
            if(type_position[0] == "1")
                cl.rv_neizhi_tupian(neizhi_img1[Integer.parseInt(type_position[1]) - 1])
            else if(type_position[0] == "2")
                cl.rv_neizhi_tupian(neizhi_img2[Integer.parseInt(type_position[1]) - 1])
        }
        return viewHolder
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fruit = mfragment1List[position]
        holder.t.text = fruit.name
    }
    override fun getItemCount() = mfragment1List.size
}
