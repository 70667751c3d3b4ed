/*
 * Shows one image in a zoomable view. newInstance stores the url in the fragment arguments. When
 * onFirstVisibleToUser runs, the url is read back. A fit-centre hierarchy with a progress bar and
 * a tap-to-retry Fresco controller are built for that url and attached to the view.
 */
package cn.sinata.xldutils_kotlin.fragment

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

import cn.sinata.xldutils_kotlin.R
import cn.sinata.xldutils_kotlin.view.ZoomableDraweeView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.drawable.ProgressBarDrawable
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder

class ImageFragment : BaseFragment(){

    companion object {
        fun newInstance(url: String): Fragment{
            val fragment= ImageFragment()
            val bundle= Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun contentViewId() = R.layout.fragment_image

    override fun onFirstVisibleToUser() {
        // With no arguments the url is empty; arguments lacking the url key make the !! throw.
        val url: String = if (arguments == null) "" else arguments!!.getString("url")!!
        // Needs the layout inflated with a zoomDrawee view; a null view makes the cast throw.
        val zoomDraweeView = view?.findViewById<View>(R.id.zoomDrawee) as ZoomableDraweeView
        //设置Hierarchy：图片缩放方式与加载进度条
        val hierarchy: GenericDraweeHierarchy = GenericDraweeHierarchyBuilder(resources)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER) //设置图片缩放方式
                .setProgressBarImage(ProgressBarDrawable()) //设置进度条
                .build()

        println(url)
        val uri = Uri.parse(url)
        val controller: AbstractDraweeController<*, *> = Fresco.newDraweeControllerBuilder()
                .setUri(uri) //设置图片的url
                .setTapToRetryEnabled(true) //设置是否允许点击重试
                .build()

        zoomDraweeView.hierarchy = hierarchy
        zoomDraweeView.controller = controller
        // A click on the image triggers the activity's back handling.
        zoomDraweeView.setOnClickListener {activity?.onBackPressed()}
    }
}
