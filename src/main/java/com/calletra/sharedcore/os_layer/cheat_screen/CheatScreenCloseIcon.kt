/*
 * Draws the cheat screen's close icon as an image fixed at 20 by 20 dp.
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
fun CheatScreenCloseIcon() {
    // Crop scaling makes the drawable cover the whole 20 dp square and trims any overflow instead
    // of leaving empty margins.
    Image(
        painter = painterResource(R.drawable.r89_ic_close),
        contentDescription = "",
        modifier = Modifier
            .height(20.dp)
            .width(20.dp),
        contentScale = ContentScale.Crop
    )
}
