package cn.sinata.xldutils_kotlin.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 可双指缩放的图片: 缩放 1 到 4 倍, 放大后可拖动, 双击复原; 单击仍作为点击。
 */
class ZoomableDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SimpleDraweeView(context, attrs) {

    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoom = Math.max(1f, Math.min(4f, zoom * detector.scaleFactor))
            applyZoom()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoom = 1f
            applyZoom()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (zoom <= 1f) return false
            val maxX = width * (zoom - 1) / 2
            val maxY = height * (zoom - 1) / 2
            translationX = Math.max(-maxX, Math.min(maxX, translationX - dx))
            translationY = Math.max(-maxY, Math.min(maxY, translationY - dy))
            return true
        }
    })

    private fun applyZoom() {
        scaleX = zoom
        scaleY = zoom
        if (zoom == 1f) {
            translationX = 0f
            translationY = 0f
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }
}
