package com.zalnetra.hxlsdx.ui.start

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils_kotlin.activity.BaseActivity
import cn.sinata.xldutils_kotlin.utils.SPUtils
import com.zalnetra.hxlsdx.R
import com.zalnetra.hxlsdx.ui.MainActivity
import com.zalnetra.hxlsdx.utils.Const
import kotlinx.android.synthetic.main.activity_guide.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Shows full-screen guide pages in a ViewPager with one dot indicator per page, then opens the
 * login or main screen.
 */
class GuideActivity : BaseActivity(){
    /**
     * Filled by addIndicator with one view per page; it must run before any page change calls
     * setImageBackground, or this lateinit field throws.
     */
    lateinit var indicatorViews:ArrayList<ImageView>

    /**
     * The length of this array sets both the page count and the dot count, so three entries give
     * three pages.
     */
    val images = intArrayOf(R.mipmap.start,R.mipmap.start,R.mipmap.start)

    private val adapter = object :PagerAdapter(){
        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough here.
            return view === obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the same view that instantiateItem added to the container.
            container.removeView(obj as View)
        }

        override fun instantiateItem(view: ViewGroup, position: Int): Any {
            // Inflated without a parent; the page is attached by hand further down.
            val page = View.inflate(this@GuideActivity, R.layout.item_guide_pager,null)
            val iv_guide = page.findViewById(R.id.iv_guide) as ImageView
            val tv_start = page.findViewById(R.id.tv_start) as TextView
            iv_guide.setImageResource(images[position])
            // Only the last page makes the start button visible; other pages keep the layout's
            // visibility.
            if (position == images.size-1){
                tv_start.visibility = View.VISIBLE
            }
            tv_start.setOnClickListener {
                var userId = SPUtils.instance().getInt(Const.User.USER_ID)
                if (userId==0){
                    startActivity<LoginActivity>()
                }else{
                    startActivity<MainActivity>()
                }
                // Closing the guide means Back from the next screen does not return here.
                finish()
            }
            view.addView(page)
            return page
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window flag is set before setContentView so the guide draws full screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_guide)
        // The adapter must be set before addIndicator, which reads its count; with no adapter, no
        // dots are made and indicatorViews stays uninitialized.
        mViewPager.adapter = adapter
        addIndicator()
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) = setImageBackground(position)
        })
        // Like the start button, a stored user id of 0 goes to LoginActivity first.
        tv_time.onClick {
            if (SPUtils.instance().getInt(Const.User.USER_ID) == 0) startActivity<LoginActivity>() else startActivity<MainActivity>()
            finish()
        }
    }

    private fun addIndicator(){
        mViewPager.adapter?.let {
            val mPagerCount = it.count
            indicatorViews = ArrayList()
            for (index in 0 until mPagerCount){
                val view = ImageView(this)
                indicatorViews.add(view)
                val params = LinearLayout.LayoutParams(dip(10),dip(10))
                params.rightMargin = dip(10)
                view.layoutParams = params
                view.scaleType = ImageView.ScaleType.CENTER_CROP
                view.setBackgroundResource(R.drawable.guides_page_indicator)
                // The first dot starts selected to match page 0, which the pager shows first.
                if (index==0){
                    view.isSelected = true
                }
                ll_indicator.addView(view)
            }
        }
    }

    private fun setImageBackground(selectItems:Int){
        for (i in 0 until indicatorViews.size){
            // Selecting page 2 of 3 marks only the third dot and clears the other two.
            indicatorViews[i].isSelected = i == selectItems
        }
    }
}
