package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

//Consumes taps without acting on them
suspend fun PointerInputScope.ignoreTaps() {
    // With no double-tap or long-press handler, each tap completes on release.
    detectTapGestures(
        onTap = {}
    )
}
