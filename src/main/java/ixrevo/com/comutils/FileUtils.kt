/*
 * Java-callable static helpers that pass byte arrays to the zip and unzip extensions, and read or
 * write a whole file in one call, overwriting any existing contents on write.
 */
package ixrevo.com.comutils

import java.io.File
import ixrevo.com.comutils.extensions.unzip
import ixrevo.com.comutils.extensions.zip

object FileUtils {
    @JvmStatic
    fun zipBytes(byteArray: ByteArray): ByteArray{
        return byteArray.zip()
    }
    @JvmStatic
    fun unzipBytes(byteArray: ByteArray): ByteArray{
        return byteArray.unzip()
    }
    @JvmStatic
    fun saveToFile(path: String, value: String){
        File(path).writeText(value)
    }
    @JvmStatic
    fun saveToFile(path: String, value: ByteArray){
        File(path).writeBytes(value)
    }
    @JvmStatic
    fun readFile(path: String): ByteArray{
        return File(path).readBytes()
    }
    @JvmStatic
    fun readFileAsString(path: String): String {
        return File(path).readText()
    }
}
