package com.telledor.gemmatest.ui

import androidx.compose.material3.DrawerState

/**
 * Toggles the given [DrawerState]: opens it if it is currently closed, otherwise closes it.
 */
suspend fun toggleDrawer(drawerState: DrawerState) {
    // Any state other than closed is closed; both calls suspend while the drawer animates.
    if (drawerState.isClosed) {
        drawerState.open()
    } else {
        drawerState.close()
    }
}
