package app.sysario.pro.stream

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs

class AspectRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    var aspectRatio = 0f
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    var mode: TransformMode = TransformMode.FIT
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * Measures normally first; the result is then adjusted to the requested ratio and measured a
     * second time.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A ratio of zero or below (the default) keeps the plain FrameLayout size.
        if (aspectRatio <= 0) return

        var width = measuredWidth
        var height = measuredHeight

        val viewAspectRatio = width.toFloat() / height.toFloat()
        // Positive when the content is wider than the view. Example: ratio 16/9 ≈ 1.778 in
        // 1000x1000 gives 0.778, so FIT sets height 562 and ZOOM sets width 1778.
        val aspectDeformation = aspectRatio / viewAspectRatio - 1f
        // Within 1% the first measurement stands and the second pass is skipped.
        if (abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) return

        when (mode) {
            TransformMode.ZOOM -> {
                // Fill container, crop overflow via zoom
                if (aspectDeformation > 0) {
                    // Video is wider than container — scale by height
                    width = (height.toFloat() * aspectRatio).toInt()
                } else {
                    // Video is taller than container — scale by width
                    height = (width.toFloat() / aspectRatio).toInt()
                }
            }
            TransformMode.FIT -> {
                // Fit entirely, letterbox/pillarbox bars
                if (aspectDeformation > 0) {
                    // Video is wider than container — fit width, shrink height
                    height = (width.toFloat() / aspectRatio).toInt()
                } else {
                    // Video is taller than container — fit height, shrink width
                    width = (height.toFloat() * aspectRatio).toInt()
                }
            }
            TransformMode.STRETCH -> {
                // Keep the measured size as is
            }
        }
        // EXACTLY specs force the adjusted size onto children; STRETCH re-measures at the original
        // size.
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
    }

    companion object {
        /** Add borders for only more than 1% deform on either the x or y axis. */
        private const val MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f
    }
}
