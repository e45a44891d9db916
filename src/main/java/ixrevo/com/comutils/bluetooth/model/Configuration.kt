package ixrevo.com.comutils.bluetooth.model

/**
 * This class contains base configuration that is used across project and currently only contains properties and methods for retry
 * configuration used throughout the project
 */
sealed class Configuration(
    open val appVersionName: String,
    open val appVersionNumber: String
) {
    companion object {
        // How many retries are allowed
        fun getMaxRetryAttemptsByCommunicationType(type: CommunicationType) =
            when (type) {
                // All types share one limit; with no else branch, a new CommunicationType won't
                // compile here until it is listed.
                CommunicationType.BLE, CommunicationType.WEAR, CommunicationType.NET -> {
                    10000000
                }
            }

        // Delay between a retry attempt
        fun getRetryIntervalInMinutesByCommunicationType(type: CommunicationType): Int =
            when (type) {
                // Every type waits the same two minutes between attempts.
                CommunicationType.BLE, CommunicationType.WEAR, CommunicationType.NET ->
                    2
            }


    }
}
