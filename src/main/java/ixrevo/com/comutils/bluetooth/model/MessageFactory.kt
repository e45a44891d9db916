/*
 * Declares an empty singleton object with no members.
 */
package ixrevo.com.comutils.bluetooth.model

object MessageFactory {

}
