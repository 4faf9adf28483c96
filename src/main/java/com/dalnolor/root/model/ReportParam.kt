package com.dalnolor.root.model

import kotlinx.serialization.Serializable

/**
 * Serialized as one body: clientId plus the events in list order.
 */
@Serializable
data class ReportParam(
    val clientId: String,
    val events: List<EventParam>
)
