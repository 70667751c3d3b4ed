/*
 * Lets the user pick a day within the next 30 days, an hour and a ten-minute step on three wheels,
 * and returns them as one string. onCreate fills the date list, onCreateView binds the views and
 * starts every wheel at its first entry, the wheel listeners keep the current picks, and the
 * confirm tap strips the unit suffixes and formats the result. Cancel closes the dialog without
 * calling onClickListener.
 */
package com.zalnetra.hxlsdx.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.base.BaseDialogFragment
import com.zalnetra.hxlsdx.custom.WheelView

import io.reactivex.Flowable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

@SuppressLint("ValidFragment")
class SelectDateDialog : BaseDialogFragment(), View.OnClickListener {
    var onClickListener: ((String) -> Unit)? = null

    lateinit var tv_cancel: TextView
    lateinit var tv_sure: TextView
    lateinit var wv_year: WheelView
    lateinit var wv_hour: WheelView
    lateinit var wv_min: WheelView

    /**
     * Filled in onCreate with 30 yyyy-MM-dd strings, today first.
     */
    private var dates = ArrayList<String>()
    private var hours = arrayListOf("00时", "01时", "02时", "03时", "04时", "05时", "06时", "07时", "08时", "09时", "10时",
            "11时", "12时", "13时", "14时", "15时", "16时", "17时", "18时", "19时", "20时", "21时", "22时", "23时")
    /**
     * Only ten-minute steps are offered here.
     */
    private var mins = arrayListOf("00分", "10分", "20分", "30分", "40分", "50分")

    /**
     * Hold the last settled wheel texts, still carrying their unit suffixes until onClick removes
     * them.
     */
    private var selectDate = ""
    private var selectHour = ""
    private var selectMin = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(context, R.layout.dialog_select_date, null)
        tv_cancel = view.findViewById(R.id.tv_cancel)
        tv_sure = view.findViewById(R.id.tv_sure)
        wv_year = view.findViewById(R.id.wv_year)
        wv_hour = view.findViewById(R.id.wv_hour)
        wv_min = view.findViewById(R.id.wv_min)

        tv_cancel.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        initListener()

        return view
    }

    private fun initListener() {
        wv_year.setData(dates)
        wv_year.setDefault(0)
        wv_hour.setData(hours)
        wv_hour.setDefault(0)
        wv_min.setData(mins)
        wv_min.setDefault(0)

        // Mirrors the default index 0 so confirming without scrolling still gives a complete
        // value; dates[0] exists only because getDate already filled the list during onCreate.
        selectDate = dates[0]
        selectHour = hours[0]
        selectMin = mins[0]

        wv_year.setOnSelectListener(object : WheelView.OnSelectListener {
            // Only endSelect stores the pick, so texts passing by while the wheel is still
            // scrolling are ignored.
            override fun endSelect(id: Int, text: String) {
                selectDate = text
            }

            override fun selecting(id: Int, text: String) {
            }


        })
        wv_hour.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun endSelect(id: Int, text: String) {
                selectHour = text
            }

            override fun selecting(id: Int, text: String) {
            }
        })
        wv_min.setOnSelectListener(object : WheelView.OnSelectListener {
            override fun endSelect(id: Int, text: String) {
                selectMin = text
            }

            override fun selecting(id: Int, text: String) {
            }
        })
    }

    /**
     * Views are matched by id; a null view or any other id does nothing.
     */
    override fun onClick(view: View?) {
        val viewId = view?.id
        if (viewId == R.id.tv_cancel) {
            dismiss()
        } else if (viewId == R.id.tv_sure) {
            // For example, "09时" and "30分" become "09" and "30", so the callback gets "<date>
            // 09:30".
            var hour = selectHour.replace("时", "")
            var min = selectMin.replace("分", "")
            onClickListener?.invoke("$selectDate $hour:$min")
            dismiss()
        }
    }

    private fun initData() {
        getDate()
    }

    private fun getDate() {
        // Offsets 0 to 29 are added to the current day through the calendar, which rolls over
        // months and years; offset 5 from the 28th of a 30-day month lands on the 3rd of the next
        // month.
        Flowable.range(0, 30)
                .map { t ->
                    var date = Date()
                    var calendar = GregorianCalendar()
                    calendar.time = date
                    calendar.add(Calendar.DATE, t)
                    date = calendar.time
                    val formatter = SimpleDateFormat("yyyy-MM-dd")//设置日期格式
                    formatter.format(date)
                }
                .toList()
                .subscribe { it ->
                    dates.addAll(it)
                }
    }
}
