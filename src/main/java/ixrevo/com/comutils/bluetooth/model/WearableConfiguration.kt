/*
 * Configuration holding app version fields, a retry count defaulting to -1 and a path prefix
 * defaulting to "comutils".
 */
package ixrevo.com.comutils.bluetooth.model

data class WearableConfiguration @JvmOverloads constructor(
        override val appVersionName: String,
        override val appVersionNumber: String,
        val retryAttempts: Int = -1,
        val pathPreffix: String = "comutils"
) : Configuration(appVersionName, appVersionNumber)
