package com.linkedin.audiencenetwork.core.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a [DataModel] from a server response.
 */
interface DataModelBuilder {
    suspend fun build(): DataModel?

    fun build(response: JSONObject): DataModel?

    fun build(response: JSONArray): DataModel?

    suspend fun buildWithRestLiEncoding(): DataModel?
}
