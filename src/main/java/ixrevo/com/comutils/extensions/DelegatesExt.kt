/*
 * Generic helper returning NotNullSingleValueVar<T>() for any non-null type T.
 */
package ixrevo.com.comutils.extensions

object DelegatesExt{

    fun <T:Any> notNullSingleValue() = NotNullSingleValueVar<T>()

}
