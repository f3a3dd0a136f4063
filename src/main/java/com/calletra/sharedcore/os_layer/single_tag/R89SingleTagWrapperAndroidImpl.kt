package com.calletra.sharedcore.os_layer.single_tag

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.single_tag.WrapperData
import com.calletra.sharedcore.os_layer.extensions.getParentAsViewGroup

/**
 * Placement runs in init, so constructing this changes the publisher's view hierarchy right away.
 */
class R89SingleTagWrapperAndroidImpl(private var publishersWrapper: ViewGroup, private var singleTagWrapperData: WrapperData) : IR89SingleTagWrapper {
    private val TAG: String = "R89SingleTagWrapper"
    private var r89SingleTagWrapper: LinearLayout = LinearLayout(publishersWrapper.context)
    private var parent: ViewGroup? = null

    init{
        placeSingleTagWrapperInHierarchy()
    }

    override val view: ViewGroup
        get() = r89SingleTagWrapper

    /**
     * this is responsible for positioning the wrapper in the view hierarchy
     */
    override fun placeSingleTagWrapperInHierarchy() {
        // Inside placement appends the wrapper as the last child and sets no layout params.
        if(singleTagWrapperData.relativePos.isInside){
            publishersWrapper.addView(r89SingleTagWrapper)
        }else{
            val insertAfter: Boolean = singleTagWrapperData.relativePos.isAfter
            val errorMessage = "The wrapper with id: \"" + r89SingleTagWrapper.id + "\" has no parent, we can't position ads " + (if(insertAfter) "\"after\"" else "\"before\"") + " parent if the wrapper has no parent"
            //the wrapper is placed next to the publisher's wrapper, inside its parent
            val parent = publishersWrapper.getParentAsViewGroup()
            if(parent == null){
                R89LogUtil.e(TAG, errorMessage)
                return
            }
            val currentIndexOfElem = parent.indexOfChild(publishersWrapper)
            // Index math: with the publisher at index 2, "before" inserts at 2, which pushes the
            // publisher to 3, and "after" inserts at 3.
            if(currentIndexOfElem != -1)
            parent.addView(r89SingleTagWrapper, currentIndexOfElem + if(insertAfter) 1 else 0)
            this.parent = parent
            setWrapperLayoutParamsDependingOnParentLayout()
        }
    }

    /**
     * this is only used if the wrapper is going to be added "after" or "before" the div,
     * so we use the wrapper's parent layout to set the layout params of the wrapper
     * this is only used if we want to add the single tag wrapper before or after an element, in no
     * other case we need to know anything about the wrappers parent
     */
    private fun setWrapperLayoutParamsDependingOnParentLayout(){
        val isAfterPos: Boolean = singleTagWrapperData.relativePos.isAfter
        if(parent == null) {
            R89LogUtil.e(TAG, "Parent is null, can't set layout params")
            return
        }
        // Other parents, such as LinearLayout, place children by index order, so no rule is
        // needed.
        when(parent){
            is RelativeLayout -> {
                val afterOrBeforeRule: Int = if(isAfterPos) RelativeLayout.BELOW else RelativeLayout.ABOVE
                val currentLayoutParams = r89SingleTagWrapper.layoutParams as RelativeLayout.LayoutParams
                // A RelativeLayout ignores child order and stacks children unless a BELOW or ABOVE
                // rule anchors the wrapper to the publisher's id.
                currentLayoutParams.addRule(afterOrBeforeRule, publishersWrapper.id)
                // Reassigning the params requests a new layout so the rule takes effect.
                r89SingleTagWrapper.layoutParams = currentLayoutParams
            }
        }
    }
}
