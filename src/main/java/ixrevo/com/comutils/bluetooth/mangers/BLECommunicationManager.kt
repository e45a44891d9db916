/*
 * Manages a Bluetooth LE link to one remote device: it scans for advertising devices, binds to
 * BluetoothLeService to open the GATT connection, sends outgoing messages through BLESender and
 * passes incoming ones to the registered listeners. connect starts a scan only when no device
 * address is configured, and requests a service binding when no service is held. The
 * ServiceConnection then calls connectByAddress once an address exists. Scan results stop the scan
 * and report addresses so the app can pick one through connectDevice. The scanning flag, the
 * Handler timeout task and bleScannerCallback are shared by the scan start, stop and result paths,
 * while connectionStatus moves between CONNECTING, CONNECTED and DISCONNECTED as sender and
 * Bluetooth events arrive.
 */
package ixrevo.com.comutils.bluetooth.mangers

import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.ParcelUuid
import java.lang.ref.WeakReference
import java.util.UUID
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import ixrevo.com.comutils.bluetooth.model.BluetoothLEConfiguration
import ixrevo.com.comutils.bluetooth.model.CommunicationType
import ixrevo.com.comutils.bluetooth.model.Configuration
import ixrevo.com.comutils.bluetooth.model.Message
import ixrevo.com.comutils.bluetooth.model.RemoteDeviceInfo
import ixrevo.com.comutils.bluetooth.model.SmallBLEMessage
import ixrevo.com.comutils.bluetooth.receivers.BluetoothLeService
import ixrevo.com.comutils.bluetooth.receivers.CommunicationDispatcher
import ixrevo.com.comutils.bluetooth.senders.BLESender
import ixrevo.com.comutils.bluetooth.senders.SenderListener
import ixrevo.com.comutils.extensions.loge
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logi
import ixrevo.com.comutils.logger.Logger

/**
 * Declared as an object, so one instance holds the scan, service and connection state for the
 * whole process.
 */
object BLECommunicationManager : CommunicationManager() {
    var waitingForOTA: Boolean = false
    /**
     * Set only when a batch scan result arrives. connectDevice reads it with single, which throws
     * if the list was never set or no entry has the address.
     */
    private lateinit var foundDevices: List<BluetoothDevice>
    /**
     * Holds the callback of the current scan so stopScanning stops that same scan. It is set back
     * to null after stopping.
     */
    private var bleScannerCallback: BleScannerCallback? = null
    /**
     * Set when a connect event for the configured address arrives before the device info is ready.
     */
    private var aclConnectionEventOccur: Boolean = false
    /**
     * Set to true when connect starts a scan and when refreshConnection runs.
     */
    var appReadyForeScan=false
    var bluetoothLeService : BluetoothLeService?=null
    /**
     * BLESender is referenced as an object, so the lazy delegate returns that single instance.
     */
    override val sender:BLESender  by lazy {BLESender }
    override val method: String
        get() = "band"

    /**
     * Retried messages go through the database: each is stored, listeners are told sending
     * started, and the copy read back by id is what the sender gets. If that lookup returns null,
     * nothing is sent. Other messages go straight to the sender without being stored.
     */
    override fun sendMessage(message: Message) {
        if(message.shouldRetry){
            this.messagesDB.insert(message)
            for (listener in listeners) {
                listener.onMessageSendStarted(message)
            }
            this.messagesDB.retrieveMessage(message.id)?.apply {
                this@BLECommunicationManager.sender.sendMessage(this)
            }
        } else {
            this@BLECommunicationManager.sender.sendMessage(message)
        }
    }

    fun onMessageReceived(message: Message) {
        for (listener in listeners) {
            listener.onMessageReceived(message)
        }
    }

    override fun confirmMessageReceived(id: Int) {
        TODO("not implemented")
    }

    override fun onRemoteDeviceConnected(deviceName: String?, deviceAddress: String?, context: Context) {
        // A null service makes the comparison with false fail, so the event then passes through.
        // Otherwise, while device info is unread, the event is only recorded for the configured
        // address and the base handler is skipped.
        if(!RemoteDeviceInfo.isReady() && bluetoothLeService?.isDeviceInfRead() == false){
            if(remoteDeviceAddress == deviceAddress){
                aclConnectionEventOccur = true
            }
            return
        }
        deviceName?.apply {
            this@BLECommunicationManager.logd(TAG, "$deviceName$remoteDeviceName")
        }
        // Listeners hear about the connection here only when the address matches and the state is
        // already CONNECTED, as onSenderConnected sets it.
        if(remoteDeviceAddress == deviceAddress && connectionStatus == CONNECTED){
            notifyConnectionStateChanged(true)
        }
        super.onRemoteDeviceConnected(deviceName, deviceAddress, context)
    }

    /**
     * Key looked up in the manufacturer-specific data of each scan record.
     */
    val COMPANY_ID= 0x06C7
    /**
     * Receives batched scan reports, about once a second given the report delay set in
     * startScanning.
     */
    class BleScannerCallback : ScanCallback() {
        /**
         * The creation time in milliseconds makes each callback's log tag distinct, so logs from
         * an old scan and a newer one can be told apart.
         */
        private val callbackId=System.currentTimeMillis()
        val callbackTag = BLECommunicationManager.TAG+":Callback:"+callbackId


        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            super.onBatchScanResults(results)
            // to not execute onBatchScanResults when the scanner already stopped
            if(!BLECommunicationManager.scanning){
                return
            }
            // Keeps results that advertise the configured service UUID and carry a matching
            // manufacturer data entry under COMPANY_ID or key 89. It then keeps one result per
            // address and orders them strongest signal first. For example, A at -70, B at -50 and
            // A again at -60 give A(-70) and B(-50), sorted as B then A.
            val foundResults = results.filter {
                val record = it.scanRecord
                val serviceUUIDs = record?.serviceUuids
                val deviceManufacturerData= record?.manufacturerSpecificData
                serviceUUIDs!=null && deviceManufacturerData!=null &&
                (serviceUUIDs.contains(ParcelUuid(BLECommunicationManager.sender.config.serviceUUID)) &&
                        ((deviceManufacturerData.get(BLECommunicationManager.COMPANY_ID)?.contentEquals(byteArrayOf()) == true)||
                     (deviceManufacturerData.get(89)?.contentEquals(byteArrayOf()) == true)))
            }.distinctBy { it.device.address }.sortedByDescending { it.rssi }
            logd(callbackTag, "On scan result ${foundResults.joinToString { it.device.address }}")
           // scanning is checked again because stopScanning may have run since the check at the
           // top.
           if(foundResults.isNotEmpty() && BLECommunicationManager.scanning) {


                // The scan stops before listeners are told. This also cancels the timeout, so
                // onNoDevicesFound does not follow.
                stopScanning()
                for (listener in listeners) {
                    listener.onDevicesFound(foundResults.map { it.device.address }.toTypedArray())
                }
                // Stored for connectDevice, which looks up the address the user picks.
                foundDevices = foundResults.map { it.device;  }
            }
        }

        /**
         * A scan error marks the link DISCONNECTED and reports a connection failure to every
         * listener.
         */
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Logger.e(callbackTag, "BLE Scan Failed with code $errorCode")
            // A scan error occurred
            connectionStatus = DISCONNECTED
            for (listener in listeners) {
                listener.onConnectionFailed()
            }
        }
    }
    /**
     * Also used by BleScannerCallback to build its log tag.
     */
    private var TAG = "BLECommunicationManager"

    override fun onRemoteDeviceDisconnected(deviceName: String?, deviceAddress: String?, context: Context) {
        logd(TAG,"onRemoteDeviceDisconnected address: $deviceAddress is Refreshing $isRefreshing")
        // Only a disconnect from the device with the fixed DFU name, while Bluetooth is on,
        // rebinds the service after a delay and clears isRefreshing. Every disconnect then reaches
        // the base handler.
        if( ("Somatixband-DFU" == deviceName)&& CommunicationDispatcher.isBluetoothOn()){
            logd(TAG,"onRemoteDeviceDisconnected")
            startBLEServiceConnectionWithDelay(context)
            isRefreshing = false
        }
        super.onRemoteDeviceDisconnected(deviceName, deviceAddress, context)
    }


    override fun setConfiguration(configuration: Configuration, context: Context) {
        super.setConfiguration(configuration, context)
        // The cast throws ClassCastException for any configuration that is not a
        // BluetoothLEConfiguration. The base class has already received it by then.
        configuration as BluetoothLEConfiguration
        remoteDeviceName=configuration.deviceName
        remoteDeviceAddress = configuration.deviceAddress
        sender.config = configuration
    }
    /**
     * Created on first use, bound to the looper of the calling thread. It schedules the scan
     * timeout.
     */
    private val handler by lazy { Handler() }
    override fun connect(context: Context) {
        super.connect(context)
        connectionStatus=CONNECTING
        // Scans only when Bluetooth is on, no scan is running and no address is configured. With a
        // known address, the service binding connects directly instead.
        if(CommunicationDispatcher.isBluetoothOn() && !scanning && remoteDeviceAddress.isNullOrEmpty()) {
            appReadyForeScan=true
            startScanning()
        }
        if (this@BLECommunicationManager.bluetoothLeService == null) {
            startBLEServiceConnection(context)
        }
            // A new sender listener is set on every connect call, replacing the previous one.
            this.sender.listener = object:SenderListener {
            override fun onMessageSendFailed(id: Int) {
                for (listener in listeners) {
                    listener.onMessageSendFailed(this@BLECommunicationManager.messagesDB.retrieveMessage(id))
                }
            }

            override fun onMessageProcessingStarted(message: Message) {
                this@BLECommunicationManager.messagesDB.updatedNextAttempt(message)
            }

            // Each completed send pulls the next queued message, so sends are chained one at a
            // time.
            override fun onMessageSent() {
                sendNext()
            }

        }
    }


    /**
     * Pops the next BLE message only while the remote side is connected. When DISCONNECTED and a
     * context is given, it reconnects; when CONNECTING, it only logs.
     */
    override fun sendNext(context : Context?) {
        if (remoteConnected) {
            this.messagesDB.popMessage(CommunicationType.BLE)?.apply {
                logd(TAG, "Send next message $this")
                sender.sendMessage(this)
            }
        }
        else if( connectionStatus == DISCONNECTED){
            logi(TAG,"Remote device Disconnected")
                context?.apply {
                    connect(context)
                }
        }else if( connectionStatus == CONNECTING ){
            logi(TAG,"Remote device is connection, wait")
        }
    }
    private var scanning:Boolean=false
    fun stopScanning(){
        val logTag=bleScannerCallback?.callbackTag
        logd(TAG, "$logTag stop scanning")
        // The flag is cleared before stopScan so a batch callback that arrives late returns early.
        scanning = false
        // a scan stopped when the band is found must not time out later with no callback
        handler.removeCallbacks(cancelScanningTask)
        BluetoothLeScannerCompat.getScanner().stopScan(bleScannerCallback)
        bleScannerCallback = null
    }

    /**
     * Runs after scanTimeOut when no device was found. Stopping first makes later batch callbacks
     * ignore their results.
     */
    private val cancelScanningTask=Runnable {
        stopScanning()
        for (listener in listeners) {

            listener.onNoDevicesFound()
        }
    }
    private fun startScanning() {
        if(scanning) {
            logd(TAG, "already scanning")
            return
        }
        // The flag is set before the scan starts, so a second call returns at the check above.
        scanning = true

        // A pending timeout from an earlier scan is cancelled so only this scan's timeout remains.
        handler.removeCallbacks(cancelScanningTask)
        // The filter list is empty, so every advertiser is reported and matching happens in
        // onBatchScanResults.
        val filter = ArrayList<ScanFilter>()
        // Low latency mode with software batching, delivering results in batches about once a
        // second.
        val settings: ScanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareBatchingIfSupported(false)
                .setReportDelay(1000)
                .build()
        bleScannerCallback = BleScannerCallback()
        logd(TAG, "assign callback: ${bleScannerCallback?.callbackTag}")
        BluetoothLeScannerCompat.getScanner().startScan(filter, settings, bleScannerCallback)
        // The timeout length comes from the configuration passed to setConfiguration.
        handler.postDelayed(cancelScanningTask,sender.config.scanTimeOut)
    }

    private var gattServiceIntent: Intent? = null
    fun startBLEServiceConnection(context: Context) {
        if(CommunicationManager.isBluetoothOn()) {
            gattServiceIntent = Intent(context, BluetoothLeService::class.java)
            // AUTO_CONNECT is passed as false to the service. A SecurityException from bindService
            // is logged rather than thrown.
            gattServiceIntent!!.putExtra("AUTO_CONNECT",false)
            try {
                val bound:Boolean = context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
                logi(TAG, "Start service $bound")
            } catch (ex: SecurityException) {
                loge(TAG, "Start service $ex")
            }
        }else{
            logi(TAG,"startBLEServiceConnection:No bluetooth, wait for bluetooth start")
        }
    }
    fun startBLEServiceConnectionWithDelay(context: Context) {
        if(CommunicationManager.isBluetoothOn()) {
            gattServiceIntent = Intent(context, BluetoothLeService::class.java)
            gattServiceIntent!!.putExtra("AUTO_CONNECT",false)
            try {
                // Same as startBLEServiceConnection, but the bind runs after five seconds on a
                // Handler of the calling thread.
                Handler().postDelayed({
                    context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
                }, 5000)
            } catch (ex: SecurityException) {
                loge(TAG, "Start service $ex")
            }
        }else{
            logi(TAG,"startBLEServiceConnection:No bluetooth, wait for bluetooth start")
        }
    }



    override fun connectDevice(selectedDevice: String) {
        // single throws unless exactly one found device has the selected address. The chosen
        // address is copied into both this manager and the sender config before connecting.
        val device = foundDevices.single{ selectedDevice == it.address}
        this.remoteDeviceAddress = device.address
        this.remoteDeviceName = device.name
        this.sender.config.deviceAddress=device.address
        device.logd(TAG, "connect from selected device")
        connectByAddress()
    }

    internal fun connectByAddress() {
        // Needs a bound service and a non-null address, or the !! throws. If initialize fails, the
        // state becomes DISCONNECTED and no connect is attempted.
        if (!bluetoothLeService!!.initialize()) {// Unable to initialize Bluetooth
            connectionStatus = DISCONNECTED
            Logger.d(TAG, "Unable to initialize Bluetooth")
            return
        }
        bluetoothLeService!!.connect(remoteDeviceAddress!!)
    }

    fun onNotificationReceived(characteristicsUUID: UUID, content: ByteArray) {
        for (listener in listeners) {
                // Each notification is wrapped as a SmallBLEMessage, with a new wrapper made for
                // each listener.
                listener.onMessageReceived(SmallBLEMessage(characteristicsUUID,content))
        }
    }

    /**
     * The same connection object is used by both bind paths and every unbind, so unbinding undoes
     * whichever bind succeeded.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            // The binder is a LocalBinder of the in-process service, which hands over the service
            // instance directly.
            bluetoothLeService = (service as BluetoothLeService.LocalBinder).getService()
            if (!remoteDeviceAddress.isNullOrEmpty()) {
                logd(TAG, "connect after aservice creation")
                connectByAddress()
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            bluetoothLeService = null
        }
    }
    override fun disconnect(context: Context) {
        super.disconnect(context)
        try {
            // unbindService throws if this connection was never bound; that case is logged and
            // ignored.
            context.unbindService(serviceConnection)
        }catch (e:Exception){
            logd(TAG,"serviceConnection is not registered")
        }

        bluetoothLeService=null
    }
    private var isRefreshing = false
    override fun refreshConnection(context: Context,listener: RefreshConnectionListener?) {
        logd(TAG,"refresh connection isRefreashing : $isRefreshing ")
        // Repeated calls do nothing until isRefreshing is cleared by a successful sender
        // connection or by the DFU-name disconnect.
        if(!isRefreshing){
            appReadyForeScan=true
            isRefreshing = true
            try {
                context.unbindService(serviceConnection)
            }catch (e:Exception){
                logd(TAG,"serviceConnection is not registered")
            }
            bluetoothLeService = null
            listener?.onServiceDisconnected()
        }
    }
    override fun sendAlive(context: Context) {

    }

    override fun onSenderConnected(result: Int,context: WeakReference<Context>) {
        logi(TAG, "connection result $result")
        // A result of 1 is treated as a failure. Any other value marks the link CONNECTED and ends
        // a pending refresh.
        if(result == 1) {
            connectionStatus = DISCONNECTED
            for (listener in listeners) {
                listener.onConnectionStateChanged(false)
            }
        }else{
            connectionStatus = CONNECTED
            isRefreshing = false
            for (listener in listeners) {
                listener.onConnectionStateChanged(true)
            }
        }
    }


    override fun onBluetoothDisconnected(context: Context) {
        super.onBluetoothDisconnected(context)
        // Runs the remote-disconnect handling first, then unbinds only if a service is held.
        onRemoteDeviceDisconnected(remoteDeviceName, remoteDeviceAddress,context)
        if(bluetoothLeService != null) {

            context.unbindService(serviceConnection)
            bluetoothLeService = null
        }
    }

    override fun onBluetoothConnected(context: Context) {
        super.onBluetoothConnected(context)
        // Connects with the application context rather than the caller's context.
        connect(context.applicationContext)
    }

    fun onConnectionFailed() {
        for (listener in listeners) {
            listener.onConnectionFailed()
        }
    }
}
