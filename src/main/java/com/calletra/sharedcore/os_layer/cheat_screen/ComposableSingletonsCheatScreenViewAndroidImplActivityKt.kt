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

/**
 * Composable lambdas kept as singletons, so each is created once and reused instead of rebuilt per
 * call.
 */
object ComposableSingletonsCheatScreenViewAndroidImplActivityKt {
    /**
     * Back-arrow icon, cropped into a 20 by 20 dp square.
     */
    internal val lambda_1: @Composable () -> Unit =
        @Composable {
            Image(
                modifier = Modifier
                    .height(20.dp)
                    .width(20.dp),
                painter = painterResource(R.drawable.r89_ic_back_arrow),
                contentDescription = "",
                contentScale = ContentScale.Crop
            )
        }

    /**
     * Close icon, sized like lambda_1 so both buttons match.
     */
    internal val lambda_2: @Composable () -> Unit =
        @Composable {
            Image(
                modifier = Modifier
                    .height(20.dp)
                    .width(20.dp),
                painter = painterResource(R.drawable.r89_ic_close),
                contentDescription = "",
                contentScale = ContentScale.Crop
            )
        }
}
