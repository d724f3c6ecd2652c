/*
 * parseData sets both fields from the envelope after Gson fills the rest.
 */
package data

/** The envelope fields of a server answer: errorCode 0 means success. */
open class BaseEntity {
    var errorCode: Int? = null
    var errorMessage: String? = null
}
