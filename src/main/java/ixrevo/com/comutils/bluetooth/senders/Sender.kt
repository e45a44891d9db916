package ixrevo.com.comutils.bluetooth.senders

import android.content.Context
import ixrevo.com.comutils.bluetooth.model.Message

interface Sender {

    /**
     * The callback gets 0 on success, otherwise an error code.
     */
    fun connect(context:Context, onConnectionResult:(error:Int)->Unit)
    fun disconnect()
    fun sendMessage(message : Message)
}
