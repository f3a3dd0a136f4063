/*
 * Declares the four callbacks common to all ad formats; format listeners extend it with events of
 * their own.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/**
 * The events every ad format reports.
 */
interface BasicEventListener {
    fun onLoaded()
    fun onFailedToLoad(error: R89LoadError)
    fun onImpression()
    fun onClick()
}
