/*
 * Sends messages to connected wearable nodes through the Wearable API of Google Play services,
 * running each send on this object's own handler thread. connect() builds and connects the
 * GoogleApiClient and starts the thread. sendMessage() then posts a SendFileTask for large or file
 * messages, which streams a file over a Channel, or a SendMessageTask for small ones, which goes
 * through MessageApi. Every asynchronous result is turned by sendResult() into an
 * android.os.Message for FileHandler, which clears the isSending flag for channel results and
 * reports to listener. Only one channel transfer is accepted at a time, guarded by isSending and a
 * three-minute timeout.
 */
package ixrevo.com.comutils.bluetooth.senders

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.wearable.Channel
import com.google.android.gms.wearable.ChannelApi
import com.google.android.gms.wearable.MessageApi
import com.google.android.gms.wearable.NodeApi
import com.google.android.gms.wearable.Wearable
import ixrevo.com.comutils.bluetooth.mangers.WearableCommunicationManger
import ixrevo.com.comutils.bluetooth.model.FileMessage
import ixrevo.com.comutils.bluetooth.model.LargeMessage
import ixrevo.com.comutils.bluetooth.model.Message
import ixrevo.com.comutils.bluetooth.model.SmallMessage
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logi
import ixrevo.com.comutils.extensions.logw
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Being an object, one thread and one handler serve the whole process, and the thread is started
 * at most once, by connect().
 */
object WearableSender : HandlerThread("WearableSender"), Sender {

    val TAG = WearableSender::class.java.simpleName

    /**
     * onMessageSent and onMessageSendFailed are invoked by FileHandler on the sender thread;
     * onMessageSent carries no id, while onMessageSendFailed gets the id of the message that
     * failed.
     */
    interface SenderListener {
        fun onMessageSendFailed(id: Int)
        fun onMessageSent()
        fun onMessageProcessingStarted(message: Message)
    }

    /**
     * Must be assigned before the first task or result reaches it; as a lateinit it throws
     * UninitializedPropertyAccessException otherwise.
     */
    lateinit var listener: SenderListener

    /**
     * Created on first access and bound to this thread's looper. getLooper() returns null until
     * the thread is started, so the first access must come after connect() has called start().
     * Tasks, the cancel timeout and result messages all run through it.
     */
    val messageHandler: Handler by lazy {
        FileHandler()
    }

    /**
     * True while a channel transfer is outstanding; set by sendWithChannel and cleared by a
     * channel result (arg1 0 or 1) in FileHandler or by the timeout.
     */
    private var isSending = false

    /**
     * Set by connect(); every task and closeChannel() use it, so connect() must run before any
     * message is sent.
     */
    private lateinit var googleClientApi: GoogleApiClient

    override fun disconnect() {
        if (::googleClientApi.isInitialized && (googleClientApi.isConnected || googleClientApi.isConnecting)) {
            googleClientApi.disconnect()
        }

        // Drops queued tasks, pending results and the cancel timeout (none before the thread has
        // started, whose looper the handler needs); then the thread is interrupted.
        if (isAlive) messageHandler.removeCallbacksAndMessages(null)
        interrupt()
    }

    /**
     * Reports 0 when connected and 1 when the connection is suspended or fails. Each call builds
     * and connects a new client and stores it in googleClientApi.
     */
    override fun connect(context: Context, onConnectionResult: (Int) -> Unit) {
        googleClientApi = GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(connectionHint: Bundle?) {
                        logd(this, TAG, "connection succeeded")
                        onConnectionResult(0)
                    }

                    override fun onConnectionSuspended(cause: Int) {
                        logd(this, TAG, "connection suspended")
                        onConnectionResult(1)
                    }
                })
                .addOnConnectionFailedListener { onConnectionResult(1) }
                .build()
        googleClientApi.connect()

        // A thread can be started only once (a second start() throws IllegalThreadStateException),
        // so later calls leave the thread as it is.
        if (this.state == Thread.State.NEW) {
            start()
        }
    }

    /**
     * Synchronized on the object, so two callers cannot both see isSending as false in
     * sendWithChannel; any other Message subtype throws.
     */
    @Synchronized
    override fun sendMessage(message: Message) {
        when (message) {
            is LargeMessage, is FileMessage -> sendWithChannel(message)
            is SmallMessage -> sendWithMessageAPI(message)
            else -> throw IllegalArgumentException("Illegal message type ")
        }
    }

    private fun sendWithChannel(fileMessage: Message) {
        // A file arriving while another transfer runs is dropped with no listener callback; only
        // the log records it.
        if (!isSending) {
            logw(this, TAG, " MESSAGE EXCHANGE not sending, start message")
            isSending = true
            val task = SendFileTask(fileMessage)
            with(messageHandler as FileHandler) {
                post(task)
                // The timeout clears isSending and closes the channel, whose local close is
                // reported as a failure; it is replaced on each new transfer, and a channel result
                // removes it.
                cancelCallback = Runnable {
                    logw(messageHandler, TAG, "Canceling sending task")
                    isSending = false
                    task.closeChannel()
                    messageHandler.removeCallbacks(task)
                }
                // Fires 180000 ms after posting unless a channel result has removed it first.
                postDelayed(cancelCallback, TimeUnit.MINUTES.toMillis(3))
            }
        } else {
            logw(this, TAG, " MESSAGE EXCHANGE already sending skip")
        }
    }

    private fun sendWithMessageAPI(message: Message) {
        logd(this, TAG, "is not a file")
        // Small messages are not gated by isSending, so several can be queued and run back to
        // back, even during a file transfer.
        messageHandler.post(SendMessageTask(message))
    }

    /**
     * Runs on the sender thread. The message content holds the path of the file to stream, decoded
     * as a String with the platform default charset.
     */
    class SendFileTask(val message: Message) : Runnable {
        /**
         * Null until a channel opens. With several connected nodes it is overwritten per node, so
         * it holds the last channel opened.
         */
        var channel: Channel? = null

        override fun run() {
            logi(this, TAG, "Execute message ${message.id}")
            listener.onMessageProcessingStarted(message)
            val name = String(message.content!!)
            val file = File(name)
            val uri = Uri.fromFile(file)

            // With shouldRetry the id is appended to the path: id 7 and target foo give
            // communicationPath/foo/7 after the leading slash; otherwise the path ends at the
            // target.
            val ack = if (message.shouldRetry) "/${message.id}" else ""
            Wearable.NodeApi.getConnectedNodes(googleClientApi).setResultCallback(
                    object : ResultCallback<NodeApi.GetConnectedNodesResult> {
                        override fun onResult(nodes: NodeApi.GetConnectedNodesResult) {
                            val status = nodes.getStatus()
                            // When the node lookup fails or finds no node, the transfer fails at
                            // once, so the next file can start.
                            if (status.isSuccess && nodes.getNodes().size > 0) {
                                // One channel is opened per connected node and each reports its
                                // own result, so one message can yield several results; the first
                                // channel result clears isSending.
                                for (node in nodes.getNodes()) {
                                    Wearable.ChannelApi.openChannel(
                                            googleClientApi,
                                            node.getId(),
                                            "/${WearableCommunicationManger.communicationPath}/${message.target}$ack"
                                    )
                                            .setResultCallback(object : ResultCallback<ChannelApi.OpenChannelResult> {
                                                override fun onResult(openChannelResult: ChannelApi.OpenChannelResult) {
                                                    if (openChannelResult.status.isSuccess) {
                                                        //opened channel
                                                        channel = openChannelResult.channel
                                                        // Registered before sendFile(), so onOutputClosed,
                                                        // which carries the transfer's result, can be seen.
                                                        channel?.addListener(googleClientApi, object : ChannelApi.ChannelListener {
                                                            override fun onInputClosed(channel: Channel?, closeReason: Int, errorCode: Int) {
                                                                logd(this, TAG, "MESSAGE EXCHANGE onInputClosed: ${this@SendFileTask.channel?.path} ${closeReason.toCloseReason()}")
                                                            }

                                                            override fun onOutputClosed(channel: Channel?, closeReason: Int, errorCode: Int) {
                                                                logd(this, TAG, "MESSAGE EXCHANGE onOutputClosed: ${this@SendFileTask.channel?.path} ${closeReason.toCloseReason()}")
                                                                // Only a normal close counts as success (0); every
                                                                // other reason, such as the local close made by
                                                                // closeChannel() on timeout, is a failure (1).
                                                                when (closeReason) {
                                                                    ChannelApi.ChannelListener.CLOSE_REASON_NORMAL -> {
                                                                        sendResult(0, message.id)
                                                                    }
                                                                    else -> {
                                                                        sendResult(1, message.id)
                                                                    }
                                                                }
                                                            }

                                                            override fun onChannelClosed(channel: Channel?, closeReason: Int, errorCode: Int) {
                                                                logd(this, TAG, "MESSAGE EXCHANGE onChannelClosed: ${this@SendFileTask.channel?.path} ${closeReason.toCloseReason()}")
                                                            }

                                                            override fun onChannelOpened(channel: Channel?) {
                                                                logd(this, TAG, "MESSAGE EXCHANGE onChannelOpened: ${this@SendFileTask.channel?.path}")
                                                            }
                                                        })
                                                        logw(this@SendFileTask, TAG, " MESSAGE EXCHANGE start send ${message.id}")
                                                        // Completion of this send is reported only through
                                                        // onOutputClosed above.
                                                        channel?.sendFile(googleClientApi, uri)
                                                    } else {
                                                        logw(this@SendFileTask, TAG, " MESSAGE EXCHANGE failed to open channel ${message.id}")
                                                        sendResult(1, message.id)
                                                    }
                                                }
                                            })
                                }
                            } else {
                                sendResult(1, message.id)
                            }
                        }
                    })


        }

        /**
         * Closes with error code 1. If no channel has opened yet it does nothing, so no result
         * reaches the listener, though the timeout has already cleared isSending.
         */
        fun closeChannel() {
            channel?.close(googleClientApi, 1)
        }
    }

    /**
     * Unlike SendFileTask, it reports processing started only for shouldRetry messages, and only
     * once nodes are found.
     */
    class SendMessageTask(val message: Message) : Runnable {
        override fun run() {
            val ack = if (message.shouldRetry) "/${message.id}" else ""
            Wearable.NodeApi.getConnectedNodes(googleClientApi)
                    .setResultCallback(object : ResultCallback<NodeApi.GetConnectedNodesResult> {
                        override fun onResult(nodes: NodeApi.GetConnectedNodesResult) {
                            val status = nodes.getStatus()
                            if (status.isSuccess && nodes.getNodes().size > 0) {
                                if (message.shouldRetry) {
                                    listener.onMessageProcessingStarted(message)
                                }
                                // Each node's send reports separately: with two nodes where only
                                // the second fails, one message gives onMessageSent and then
                                // onMessageSendFailed(id).
                                for (node in nodes.getNodes()) {
                                    Wearable.MessageApi.sendMessage(
                                            googleClientApi,
                                            node.id,
                                            "/${WearableCommunicationManger.communicationPath}/${message.target}$ack",
                                            message.content
                                    ).setResultCallback(object : ResultCallback<MessageApi.SendMessageResult> {
                                        override fun onResult(result: MessageApi.SendMessageResult) {
                                            val id = message.id
                                            logi(this@SendMessageTask, TAG, "message send ended is succeeded: ${result.status.isSuccess}")

                                            if (result.status.isSuccess) {
                                                sendResult(2, id)
                                            } else {
                                                sendResult(3, id)
                                            }
                                        }
                                    })
                                }
                            } else {
                                // no connected node: the send fails
                                sendResult(3, message.id)
                            }
                        }
                    })
        }
    }

    /**
     * Labels used only in log lines; values outside 0 to 3 print as UNKNOWN REASON followed by the
     * number.
     */
    private fun Int.toCloseReason(): String {
        return when (this) {
            0 -> "CLOSE REASON NORMAL"
            1 -> "CLOSE REASON DISCONNECTED"
            2 -> "CLOSE REASON REMOTE CLOSE"
            3 -> "CLOSE REASON LOCAL CLOSE"
            else -> "UNKNOWN REASON $this"
        }
    }

    // result codes: 0/1 = channel send succeeded/failed, 2/3 = message API send succeeded/failed
    private fun sendResult(result: Int, id: Int) {
        // Routes the result through messageHandler, so FileHandler updates isSending and calls
        // listener on the sender thread, not on the callback's own thread. obtain() takes a pooled
        // Message, and sendToTarget() queues it behind work already posted.
        android.os.Message.obtain(messageHandler)
                .apply {
                    arg1 = result
                    arg2 = id
                }
                .sendToTarget()
    }

    @SuppressLint("HandlerLeak")
    class FileHandler() : Handler(looper) {
        /**
         * The pending timeout of the current transfer, replaced by each new sendWithChannel call.
         */
        var cancelCallback: Runnable? = null
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)

            // channel results end the current file transfer
            if (msg.arg1 < 2) {
                isSending = false
                cancelCallback?.let { removeCallbacks(it) }
            }
            // Example: arg1 1 with arg2 42 clears isSending and the timeout above, then calls
            // onMessageSendFailed(42); arg1 2 only calls onMessageSent() and leaves isSending as
            // it was.
            when (msg.arg1) {
                0, 2 -> {
                    logi(this, TAG, "SUCCESS ${msg.arg2}")
                    listener.onMessageSent()
                }
                else -> {
                    logw(this, TAG, "FAIL ${msg.arg2}")
                    listener.onMessageSendFailed(msg.arg2)
                }
            }
        }
    }
}
