package com.telledor.gemmatest.ui

/**
 * Represents the various states of the initial setup flow.
 */
sealed class SetupState {
    /** Checking available storage space before starting the download. */
    object CheckingSpace : SetupState()

    /** Model file download is in progress. */
    data class Downloading(val downloaded: Long, val total: Long) : SetupState()

    /** Verifying the downloaded model file. */
    object Verifying : SetupState()

    /** Verification of the downloaded model file failed. */
    object VerifyFailed : SetupState()

    /** Warming up the model. */
    object Warming : SetupState()

    /** Setup failed with the given error [message]. */
    data class Failed(val message: String) : SetupState()

    /** Insufficient free storage space to download the model. */
    object InsufficientSpace : SetupState()
}
