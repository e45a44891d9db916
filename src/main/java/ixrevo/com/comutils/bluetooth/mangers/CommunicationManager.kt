package ixrevo.com.comutils.bluetooth.mangers

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Environment
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import ixrevo.com.comutils.bluetooth.database.MessagesDBHelper
import ixrevo.com.comutils.bluetooth.model.Configuration
import ixrevo.com.comutils.bluetooth.model.Message
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher
import ixrevo.com.comutils.bluetooth.receivers.IBluetoothConnectivityListener
import ixrevo.com.comutils.bluetooth.senders.Sender
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logi
import ixrevo.com.comutils.logger.Logger

/**
 * Base for one transport; it relays platform connectivity callbacks to every registered listener
 * and owns the pending-message store used for acknowledgements.
 */
abstract class CommunicationManager : IBluetoothConnectivityListener {

    private val TAG = "CommunicationManager"

    /**
     * the communication method used
     */
    abstract val method: String

    abstract val sender: Sender

    /**
     * Set by setConfiguration; reading it before that call throws because it is lateinit.
     */
    lateinit var configuration: Configuration
    lateinit var fileStorageDir: String
    lateinit var communicationPath: String

    /**
     * sets the decorator to change the built notification that will be used to create the foreground one
     */
    var notificationDecorator: INotificationDecorator? = null

    /**
     * Only CONNECTED makes remoteConnected true; CONNECTING and DISCONNECTED both read as not
     * connected.
     */
    protected val CONNECTED = 1 // a connection with the other device is established

    protected val CONNECTING = 2 // now initiating an outgoing connection

    protected val DISCONNECTED = 0

    /**
     * The connection state is saved as [Int] that is defaulted to [DISCONNECTED]. Once
     * the connection is established, this [Int] turns to be [CONNECTED] and to be
     * [DISCONNECTED] once the connection collapses
     */
    internal var connectionStatus = DISCONNECTED

    /**
     * retrieve the status of the remote user
     *
     * @return `true` if the connection status is [CONNECTED], `false` otherwise
     */
    var remoteConnected: Boolean = false
        get() {
            // Derived on every read from connectionStatus; anything assigned to this property is
            // ignored.
            return connectionStatus == CONNECTED
        }

    var shouldShowLogs: Boolean = false
        set(value) {
            field = value
            // Also switches logging globally through Logger, so the last manager to set it wins.
            Logger.shouldShowLogs = value
        }

    var remoteDeviceName: String? = null
    var remoteDeviceAddress: String? = null

    /**
     * The name of the local bluetooth adapter
     */
    val deviceName: String by lazy { BluetoothAdapter.getDefaultAdapter().name }

    /**
     * Copy-on-write so listeners may add or remove themselves while a callback loop runs; a
     * duplicate add is ignored.
     */
    protected val listeners: CopyOnWriteArraySet<CommunicatorListener> by lazy {
        CopyOnWriteArraySet<CommunicatorListener>()
    }

    protected lateinit var messagesDB: MessagesDBHelper

    open fun connect(context: Context) {
        // Registers this manager as the dispatcher's target before connecting, so callbacks raised
        // during connect reach it.
        CommunicationDispatcher.activeManager = this
        logi(this, TAG, "connect")
        // The context is wrapped weakly before it reaches the subclass, so a pending callback does
        // not hold it.
        sender.connect(context) { result ->
            onSenderConnected(result, WeakReference(context))
        }
    }

    protected abstract fun onSenderConnected(result: Int, context: WeakReference<Context>)

    var isReceiverRegistered = false

    /**
     * sends the message
     *
     * @param message the input message to be send
     */
    abstract fun sendMessage(message: Message)

    abstract fun sendAlive(context: Context)


    open fun setConfiguration(configuration: Configuration, context: Context) {
        this.configuration = configuration
        Logger.packageName = context.packageName
        CommunicationDispatcher.activeManager = this
        // Logs go to the app-specific notifications folder, or to the shared public one when
        // external app storage is unavailable.
        Logger.storageDirectory = (if (context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS) == null) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).absolutePath
        } else {
            context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).absolutePath
        })

        logd(this, TAG, "API CONNECTED")
        fileStorageDir = context.filesDir.absolutePath
        // messagesDB stays uninitialised until this runs; onMessageConfirmed called before it
        // throws.
        messagesDB = MessagesDBHelper.getInstance(context)
    }

    fun addListener(listener: CommunicatorListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: CommunicatorListener) {
        listeners.remove(listener)
    }

    companion object {
        /**
         * verifies that the local device settings allows to establish bluetooth communication
         *
         * @return `true` if the local bluetooth adapter exists and is enabled, `false` otherwise
         */
        fun isBluetoothOn(): Boolean {
            val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
            // False when the device has no Bluetooth adapter as well as when it is switched off.
            return defaultAdapter != null && defaultAdapter.isEnabled
        }
    }

    fun switchBluetooth(enabled: Boolean) {
        when {
            // Throws if the device has no adapter; enable and disable only start the change, and
            // completion is reported through the connectivity callbacks.
            enabled -> BluetoothAdapter.getDefaultAdapter().enable()
            !enabled -> BluetoothAdapter.getDefaultAdapter().disable()
        }
    }

    override fun onBluetoothConnected(context: Context) {
        for (listener in listeners) {
            listener.onBluetoothConnected()
        }
    }


    override fun onBluetoothConnecting() {
        logd(this, TAG, "onBluetoothConnecting")
        for (listener in listeners) {
            listener.onBluetoothConnecting()
        }
    }

    override fun onBluetoothDisconnected(context: Context) {
        for (listener in listeners) {
            listener.onBluetoothDisconnected()
        }
    }

    override fun onBluetoothDisconnecting() {
        logd(this, TAG, "onBluetoothDisconnecting")
        for (listener in listeners) {
            listener.onBluetoothDisconnecting()
        }
    }

    override fun onRemoteDeviceConnected(remoteName: String?, deviceAddress: String?, context: Context) {
        for (listener in listeners) {
            listener.onRemoteDeviceConnected(remoteName, deviceAddress)
        }
    }

    override fun onRemoteDeviceDisconnected(remoteName: String?, deviceAddress: String?, context: Context) {
        // Matching either the name or the address is enough; when both sides are null they compare
        // equal and the state is reset.
        if (remoteName == remoteDeviceName || remoteDeviceAddress == deviceAddress) {
            connectionStatus = DISCONNECTED
            notifyConnectionStateChanged(false)
        }
        for (listener in listeners) {
            listener.onRemoteDeviceDisconnected(remoteName, deviceAddress)
        }

    }

    private fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
    protected fun notifyConnectionStateChanged(isConnected: Boolean) {
        for (listener in listeners) {
            listener.onConnectionStateChanged(isConnected)
        }
    }

    fun onMessageConfirmed(id: String) {
        // Throws NumberFormatException for a non-numeric id. A missing row means a repeated
        // acknowledgement, and listeners are not notified again.
        messagesDB.retrieveMessage(id.toInt())?.also {
            messagesDB.deleteMessage(it)
            logd(this, TAG, "message id $id is acked ")
            for (listener in listeners) {
                listener.onMessageReceivedByRemote(it)
            }
        } ?: run {
            logd(this, TAG, "message id $id was already acked in past")
        }
    }

    open fun disconnect(context: Context) {
        sender.disconnect()
        // The set is cleared afterwards, and listeners must be added again after reconnecting.
        onRemoteDeviceDisconnected(remoteDeviceName, remoteDeviceAddress, context)
        listeners.clear()
    }

    /**
     * No-op by default; subclasses with a reconnectable service override it.
     */
    open fun refreshConnection(context: Context, listener: RefreshConnectionListener? = null) {
        /*do nothing*/
    }

    open fun connectDevice(deviceAddress: String) {
        /*do nothing*/
    }

    abstract fun sendNext(context: Context? = null)

    abstract fun confirmMessageReceived(id: Int);

    interface RefreshConnectionListener {
        fun onServiceDisconnected()
    }
}
