/*
 * Draws the cheat screen's back arrow as an image fixed at 20 by 20 dp.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.calletra.sharedcore.R

@Composable
fun CheatScreenBackArrowIcon() {
    // ContentScale.Crop fills the square box, so any part of the drawable outside it is cut off
    // when its aspect ratio is not square.
    Image(
        painter = painterResource(R.drawable.r89_ic_back_arrow),
        contentDescription = "",
        modifier = Modifier
            .height(20.dp)
            .width(20.dp),
        contentScale = ContentScale.Crop
    )
}
