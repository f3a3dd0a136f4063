/*
 * Shows an in-app inspector listing every view in an activity's window, one row per view with its
 * class, size and tag. The rows are built by a depth-first walk from the window's root view. They
 * are rebuilt from scratch on each global layout of the activity's content view, but only while
 * this view is attached. Tapping a row outlines that view in red. Long-pressing copies its
 * details. One pending tap-reset action and one listener-dispose runnable are shared across rows
 * and across rebuilds, and both are run on detach.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.calletra.sharedcore.R
import com.calletra.sharedcore.domain_layer.internalToolBox.extensions.getTypeSimpleName

/**
 * Every constructor routes to onCreate, so the layout and the first listing are built however the
 * view is created.
 */
class LayoutHierarchyView: FrameLayout {

    /**
     * Undoes the current tap highlight, clearing the target's overlay and the row's background,
     * and returns that row so a click can tell whether it hit the highlighted row; null when
     * nothing is highlighted.
     */
    private var previousTapEffectResetAction: (() -> View)? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Unregisters the layout listener from the activity it was added to; it is run and cleared on
     * detach, and run again before any new registration.
     */
    private var globalLayoutListenerDisposeRunnable: Runnable? = null

    constructor(context: Context) : super(context) {
        onCreate(context, null, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        onCreate(context, attributeSet, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int)
            : super(context, attributeSet, defStyle) {
        onCreate(context, attributeSet, defStyle)
    }

    private fun onCreate(context: Context, attributeSet: AttributeSet?, defStyle: Int) {
        // Inflating with this view as root makes the layout's views children here, which is where
        // overlayContent is looked up later.
        LayoutInflater.from(context).inflate(R.layout.overlay_layout, this)
        // Only an Activity context gets the hierarchy and, once attached, the layout listener; any
        // other context leaves just the inflated layout.
        if (context is Activity) {
            populateLayoutInspector(context)
        }
    }

    /**
     * The layout listener is registered only while the overlay is in a window, so an overlay
     * dropped before its delayed attach leaves none behind.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val activity = context as? Activity ?: return
        // Each layout pass of the activity's content rebuilds the listing, so shown sizes and
        // children follow the live layout.
        addGlobalLayoutListener(activity) {
            populateLayoutInspector(activity)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Undoes any tap highlight so no red border stays on the activity's view once the overlay
        // is gone.
        runPreviousTapEffectResetAction()
        globalLayoutListenerDisposeRunnable?.run()
        globalLayoutListenerDisposeRunnable = null
    }

    private fun populateLayoutInspector(activity: Activity) {
        val overlayContent: LinearLayout = findViewById<LinearLayout>(R.id.overlayContent)!!
        val currentView: View = activity.window.decorView.rootView
        val viewHierarchy: List<Pair<View, ViewInfo>> = getViewHierarchyWithAttributes(currentView, 0)

        // Clearing first makes every call a full rebuild: the activity title row, then one row per
        // view in walk order.
        overlayContent.removeAllViews()

        val activityTextView = TextView(activity)
        activityTextView.apply {
            text = "Activity ${activity.getTypeSimpleName()}"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(8, 0, 8, 4)
            textSize = 16f

            setOnLongClickListener {
                Toast.makeText(context, "Activity name was copied", Toast.LENGTH_SHORT).show()

                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val textToCopy = activity.getTypeSimpleName()
                val clip = ClipData.newPlainText("copied_text", textToCopy)
                clipboard.setPrimaryClip(clip)

                true
            }
        }
        overlayContent.addView(activityTextView)


        viewHierarchy.forEach { (view, viewInfo) ->
            val textView = TextView(activity)
            textView.apply {
                text = viewInfo.text
                setTextColor(viewInfo.textColor)
                textSize = 14f
                setLineSpacing(1f, 0.8f)
                setPadding(8, 4, 8, 4)
                tag = viewInfo
                setTypeface(null, viewInfo.textStyle)

                // A click first undoes the existing highlight; if that highlight belonged to this
                // same row, the click stops there, so a second tap on a row toggles its highlight
                // off.
                setOnClickListener {
                    // Also if there was a tap effect before it will remove it
                    if (this == runPreviousTapEffectResetAction()) return@setOnClickListener

                    // Runs the dark gray tap effect
                    setBackgroundColor(Color.DKGRAY)
                    highlightView(view)

                    postTapEffectResetAction {
                        // This clears every drawable in the target view's overlay, not only the
                        // red border.
                        view.getOverlay().clear()
                        background = null

                        return@postTapEffectResetAction this
                    }
                }

                setOnLongClickListener {
                    Toast.makeText(context, "View information was copied", Toast.LENGTH_SHORT).show()

                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val textToCopy = "View: ${view.javaClass.simpleName}\n w: ${view.width}, h: ${view.height}\n TAG: ${view.tag}"
                    val clip = android.content.ClipData.newPlainText("copied_text", textToCopy)
                    clipboard.setPrimaryClip(clip)

                    true
                }
            }
            overlayContent.addView(textView)
        }
    }

    /**
     * Pre-order recursion: the view itself, then each child's subtree in child order, so a parent
     * always precedes its descendants. At depth 2 each line starts with three "∙ " marks.
     */
    private fun getViewHierarchyWithAttributes(view: View, depth: Int): List<Pair<View, ViewInfo>> {
        val hierarchyInfo = mutableListOf<Pair<View, ViewInfo>>()

        val viewInfo = mutableListOf<String>()
        val prefix = "∙ ".repeat(depth + 1)
        val textColor: Int
        val textStyle: Int

        viewInfo.add("$prefix View: ${view.javaClass.simpleName}")
        viewInfo.add("$prefix w: ${view.width}, h: ${view.height}")
        viewInfo.add("$prefix TAG: ${view.tag}")

        // Views with any tag set are drawn yellow and bold to stand out from untagged ones.
        if (view.tag != null) {
            textColor = Color.YELLOW
            textStyle = Typeface.BOLD
        } else {
            textColor = Color.WHITE
            textStyle = Typeface.NORMAL
        }

        hierarchyInfo.add(view to ViewInfo(textColor, textStyle, viewInfo.joinToString("\n")))

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)

                hierarchyInfo.addAll(getViewHierarchyWithAttributes(child, depth + 1))
            }
        }

        return hierarchyInfo
    }

    /**
     * The border's bounds come from the view's size at tap time, so a later resize of the view
     * leaves them unchanged.
     */
    private fun highlightView(view: View) {
        val borderDrawable = GradientDrawable()
        borderDrawable.setStroke(5, Color.parseColor("#FF0000"));
        borderDrawable.setColor(Color.TRANSPARENT);

        val overlay = view.overlay
        overlay.add(borderDrawable)
        borderDrawable.setBounds(0, 0, view.width, view.height)

        view.invalidate();
    }

    private fun addGlobalLayoutListener(
            activity: Activity, globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener) {
        // Disposing the earlier registration first keeps a repeated attach from stacking
        // listeners.
        globalLayoutListenerDisposeRunnable?.run()

        val contentView: ViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)!!

        this.globalLayoutListener = globalLayoutListener
        contentView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        globalLayoutListenerDisposeRunnable = Runnable {
            removeGlobalLayoutListener(activity)
        }
    }

    private fun removeGlobalLayoutListener(activity: Activity) {
        val contentView: ViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)!!

        contentView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        globalLayoutListener = null
    }

    /**
     * This function will run the previous @previousTapEffectResetAction
     * and will REMOVE it from memory
     */
    private fun runPreviousTapEffectResetAction(): View? {
        // Clearing after the call keeps a reset from running twice.
        val previousTapEvent = previousTapEffectResetAction?.invoke()
        previousTapEffectResetAction = null

        return previousTapEvent
    }

    /**
     * This function stores @action
     * as the @previousTapEffectResetAction
     */
    private fun postTapEffectResetAction(action: () -> View) {
        previousTapEffectResetAction = action
    }

    /**
     * Display data for one row: its color, its typeface style and its three-line text.
     */
    private data class ViewInfo(
            val textColor: Int,
            val textStyle: Int,

            val text: String,
    )
}
