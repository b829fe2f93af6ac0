/*
 * Immutable record of an account's id, name and email.
 */
package online.mivovex.jajanta

/**
 * Equality and hashing compare all three fields, not only id.
 */
data class Account(
    val id: Long,
    val name: String,
    val email: String
)
