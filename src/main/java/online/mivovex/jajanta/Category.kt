/*
 * Immutable value for one category: its row id, name and type key.
 */
package online.mivovex.jajanta

data class Category(val id: Long, val name: String, val type: String)
