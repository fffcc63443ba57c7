package tech.dalretec.r1launcher.settings.utils

/**
 * Ordinals follow declaration order, so reordering entries changes ordinal and compareTo results.
 */
enum class NetworkAvailabilityState {

    /**
     *  Network is available
     */
    AVAILABLE,

    /**
     *  Need to authenticate from website
     */
    NEED_AUTH_FROM_WEBSITE,

    /**
     * No network available
     */
    UNAVAILABLE
}
