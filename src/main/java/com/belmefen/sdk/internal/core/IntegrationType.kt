package com.belmefen.sdk.internal.core

/**
 * Platform an SDK key belongs to, read from the key's "integration_type".
 */
internal enum class IntegrationType {
    SAILTHRU,
    SHARED_SERVICE,
}
