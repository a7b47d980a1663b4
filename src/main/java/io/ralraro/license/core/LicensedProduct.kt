/*
 * Lists the licensed products, each with a display name and the unit its rate limit counts, such
 * as messages for KAFKA or steps for ARAZZO.
 */
package io.ralraro.license.core

enum class LicensedProduct(val productName: String, val ratedLimitedUnit: String) {
    KAFKA("Ralraro Kafka", "messages"),
    GOOGLE_PUBSUB("Ralraro Google Pubsub", "messages"),
    GRPC("Ralraro gRPC", "invocations"),
    REDIS("Ralraro redis", "invocations"),
    GRAPHQL("Ralraro GraphQL", "queries"),
    ARAZZO("Ralraro Arazzo", "steps"),
    OPENAPI("Ralraro OpenAPI", "invocations"),
    INSIGHTS("Ralraro Insights", "API operations")
}
