/*
 * Holds a list row's root view and caches child lookups in a SparseArray kept in that view's tag,
 * so bind runs findViewById once per id; setText writes text only when the bound view is a
 * TextView.
 */
package cn.sinata.xldutils_kotlin.adapter.util

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.TextView

class ViewHolder (val mConvertView: View) : RecyclerView.ViewHolder(mConvertView) {

    /**
     * 查找子View，并缓存在convertView的tag中
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> bind(viewId: Int): T {
        // Assumes the tag is empty or already holds this SparseArray.
        val viewArray = if (mConvertView.tag == null) {
            mConvertView.tag = SparseArray<View>()
            mConvertView.tag as SparseArray<View>
        } else {
            mConvertView.tag as SparseArray<View>
        }

        var childView = viewArray[viewId]
        if (childView == null) {
            childView = mConvertView.findViewById(viewId)
            viewArray.put(viewId, childView)
        }
        return childView as T
    }

    fun setText(resId: Int, text: CharSequence?){
        if(bind<View>(resId) is TextView){
            (bind<View>(resId) as TextView).text = text
        }
    }
}
