/*
 * Sends messages to a remote device over GATT. Small messages wait in a queue and are written one
 * at a time; each finished write must call sendNext, which starts the next one. A large or file
 * message reads the file named by its content and splits it into chunks, and each chunk into
 * blocks plus a checksum block. It enables notification, then writes a size header. The remote
 * then asks for chunks by index through notifyDataState, and SenderHandler answers on this thread
 * under a FailureCheck timeout. All of these share the state fields below, and connect must start
 * the thread before messageHandler is first used.
 */
package ixrevo.com.comutils.bluetooth.senders

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import java.io.File
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import ixrevo.com.comutils.bluetooth.extensions.DESCRIPTOR_CONFIG_UUID
import ixrevo.com.comutils.bluetooth.mangers.BLECommunicationManager
import ixrevo.com.comutils.bluetooth.model.BluetoothLEConfiguration
import ixrevo.com.comutils.bluetooth.model.FileBLEMessage
import ixrevo.com.comutils.bluetooth.model.LargeBLEMessage
import ixrevo.com.comutils.bluetooth.model.Message
import ixrevo.com.comutils.bluetooth.model.SmallBLEMessage
import ixrevo.com.comutils.extensions.checkSum
import ixrevo.com.comutils.extensions.logd
import ixrevo.com.comutils.extensions.logi
import ixrevo.com.comutils.extensions.logw
import ixrevo.com.comutils.logger.Logger

/**
 * Manage ble sending messages and send notifications
 */
object BLESender : HandlerThread("BLESender"), Sender {

	/**
	 * Gives chunkSize, mtu, retryForFailureInSeconds and the listened and read-only characteristic
	 * lists; it must be set before any connection or send.
	 */
	lateinit var config: BluetoothLEConfiguration
	/**
	 * True while a GATT write or read waits for its callback; sendNext clears it first, so it must
	 * be called on every write completion.
	 */
	private var isWriting: Boolean = false
	/**
	 * True from the start of a large or file send until it is confirmed or times out.
	 */
	private var isSending: Boolean = false
	var currentLargeMessage: Message? = null
	/**
	 * Index of the chunk the remote last asked for; a FailureCheck only fires if this still equals
	 * its own index.
	 */
	var currentIndex = 0
	lateinit var listener: SenderListener
	private var TAG = "BLESender"
	lateinit var onConnectionResult: (status: Int) -> Unit
	/**
	 * Position inside the current chunk, used for the two-digit block prefix.
	 */
	var currentBlock: Int = 0
	lateinit var dataToSend: List<BlocksQueue>
	private var failureCheck: FailureCheck? = null
	lateinit var currentChunkToSend: BlocksQueue
	private val smallBLEMessages by lazy {
		// add on this queue throws IllegalStateException once 100 messages are waiting.
		ArrayBlockingQueue<SmallBLEMessage>(100)
	}
	private val toaster by lazy {
		val toast = Toast.makeText(BLECommunicationManager.bluetoothLeService!!, "", Toast.LENGTH_SHORT)
		toast.setGravity(Gravity.TOP, 0, 100)
		toast
	}
	val messageHandler by lazy {
		SenderHandler()
	}

	@Synchronized
	override fun sendMessage(message: Message) {
		if (message is SmallBLEMessage) {
			handleSmallMessage(message)
		} else if (message is LargeBLEMessage || message is FileBLEMessage) {
			// A second large send during a running one is only logged and dropped; no failure is
			// reported for it.
			if (!isSending) {
				logw(TAG, " MESSAGE EXCHANGE not sending start message")
				isSending = true
				try {
					handleLargeMessage(message)
				} catch (e: Exception) {
					// an unreadable file or a missing characteristic ends this send, so later ones go
					isSending = false
					throw e
				}
			} else {
				logw(TAG, " MESSAGE EXCHANGE already sending skip")
			}
		} else {
			throw IllegalArgumentException("Message from not BLE type is not allowed")
		}
	}

	private fun handleSmallMessage(message: SmallBLEMessage) {
		logd(TAG, "message ${message.id} added to waiting list isWriting $isWriting")

		smallBLEMessages.add(message)
		// While a write is pending the message stays queued until the write callback calls
		// sendNext.
		if (!isWriting) {
			sendNext()
		}
	}

	/**
	 * Small messages go before blocks; only when the queue is empty and a large send runs is the
	 * next block of the current chunk written.
	 */
	@Synchronized
	fun sendNext() {
		isWriting = false
		logd(TAG, "Send next waiting: " + smallBLEMessages.size)
		smallBLEMessages.poll()?.let { message ->
			failureCheck?.let {
				messageHandler.removeCallbacks(it)
				failureCheck = null
			}
			isWriting = writeSmallMessage(message)
			if (!isWriting) {
				logw(TAG, "FAILED TO SEND : ${message.characteristicUUID} message " + message.id)
				// A failed message is reported (by writeSmallMessage) and dropped; no write callback
				// will come, so the next waiting message or block goes on now.
				sendNext()
			} else {
				logd(TAG, "Message sent : " + message.characteristicUUID + " message " + message.id)
			}
		} ?: run {
			if (isSending) {
				if (failureCheck == null) {
					logd(TAG, "Reset delay in order to prevent wrong timeout at index $currentIndex")
					failureCheck = FailureCheck(currentIndex)
					messageHandler.postDelayed(failureCheck, TimeUnit.SECONDS.toMillis(config.retryForFailureInSeconds))
					logd(TAG, "already sent: " + currentChunkToSend.remainingCapacity())
				}

				// A block that is not the chunk's last gets its index as two ASCII digits in
				// front: block 3 gets "03" and block 12 gets "12". With mtu-2 data bytes this
				// fills one mtu. The last block, the checksum, goes without a prefix.
				currentChunkToSend.poll()?.let {
					if (currentChunkToSend.initialCapacity > currentBlock + 1) {
						val blockIndicator = if (currentBlock > 9) {
							currentBlock.toString().toByteArray()
						} else {
							"0$currentBlock".toByteArray()
						}
						characteristicForSending!!.value = blockIndicator + it
					} else {
						characteristicForSending!!.value = it
					}
					// The result is kept so the next block waits for this write's callback.
					isWriting = BLECommunicationManager.bluetoothLeService?.writeCharacteristic(characteristicForSending) ?: false
					currentBlock++
				} ?: run {
					// The chunk is done, and nothing more is sent until the remote asks for the
					// next index.
					Log.i(TAG, "Finished chunk $currentIndex")
					currentBlock = 0
				}
			}
		}
	}

	var characteristicForSending: BluetoothGattCharacteristic? = null
	var characteristicForNotifyDataSend: BluetoothGattCharacteristic? = null

	/**
	 * Handle send of large message using splits
	 */
	private fun handleLargeMessage(message: Message) {
		// The content holds a UTF-8 file path, and the characteristic lookups use !!, so a missing
		// characteristic throws here and sendMessage clears isSending.
		currentLargeMessage = message
		if (message is LargeBLEMessage) {
			characteristicForSending =
					BLECommunicationManager.bluetoothLeService!!.getCharacteristicByUUID(message.sendCharacteristicUUID)!!
			characteristicForNotifyDataSend =
					BLECommunicationManager.bluetoothLeService!!.getCharacteristicByUUID(message.startCharacteristicUUID)!!
		} else if (message is FileBLEMessage) {
			characteristicForSending =
					BLECommunicationManager.bluetoothLeService!!.getCharacteristicByUUID(message.sendCharacteristicUUID)!!
			characteristicForNotifyDataSend =
					BLECommunicationManager.bluetoothLeService!!.getCharacteristicByUUID(message.startCharacteristicUUID)!!
		}

		val messageByteArray = File(message.content!!.toString(Charsets.UTF_8)).readBytes()
		dataToSend = prepareSending(messageByteArray)

		// The order matters: enable notification, write the config descriptor, then, in its
		// callback, write the header to the start characteristic. For 2500 bytes, chunkSize 1000
		// and mtu 185 the header is "2500:1000:3:185".
		BLECommunicationManager.bluetoothLeService?.setEnableNotification(characteristicForSending!!, true)
		val descriptor = characteristicForSending!!.getDescriptor(DESCRIPTOR_CONFIG_UUID)
		descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
		onDescriptionWriteSuccess = {
			val sendSize =
					messageByteArray.size.toString() + ":" + config.chunkSize + ":" + dataToSend.size + ":" + config.mtu
			characteristicForNotifyDataSend!!.value = sendSize.toByteArray(Charsets.UTF_8)
			BLECommunicationManager.bluetoothLeService?.writeCharacteristic(characteristicForNotifyDataSend)
		}
		BLECommunicationManager.bluetoothLeService?.writeDescriptor(descriptor)
	}

	/**
	 * Generate the blocks of chunks that
	 * should be send to remote server
	 */
	private fun prepareSending(messageByteArray: ByteArray): ArrayList<BlocksQueue> {
		// Ceiling division: 2500 / 1000 gives 2 and the remainder makes it 3 chunks.
		var packsCount = messageByteArray.size / config.chunkSize
		if (messageByteArray.size != packsCount * config.chunkSize) {
			packsCount++
		}

		val bytesToSend = ArrayList<BlocksQueue>()
		for (index in (0 until packsCount)) {
			// The end is clamped to the array size, so the last chunk of 2500 bytes is 2000 until
			// 2500.
			val chunk =
					messageByteArray.sliceArray(index * config.chunkSize until if (config.chunkSize + index * config.chunkSize > messageByteArray.size) messageByteArray.size else config.chunkSize + index * config.chunkSize)
			listOfCheckSums.add(chunk.checkSum())
			// Blocks carry mtu-2 bytes. For 1000 bytes and mtu 185 that is 183 per block: 1000 /
			// 183 gives 5 and the remainder makes 6, so the queue gets capacity 7 for the
			// checksum.
			var blocksCount = chunk.size / (config.mtu - 2)
			if (chunk.size - (config.mtu - 2) * blocksCount != 0) {
				blocksCount++
			}
			val list = BlocksQueue(blocksCount + 1)

			for (i in 0 until blocksCount) {
				list.add(
						chunk.sliceArray(
								i * (config.mtu - 2) until
										if (i * (config.mtu - 2) + (config.mtu - 2) < chunk.size) i * (config.mtu - 2) + (config.mtu - 2)
										else chunk.size
						)
				)
			}

			list.add(chunk.checkSum().toByteArray())
			bytesToSend.add(list)
		}

		return bytesToSend
	}

	/**
	 * Called when the services of the remote device were discovered.
	 *
	 * @param gatt   GATT client of the connected device.
	 */
	fun onServicesDiscovered(gatt: BluetoothGatt) {
		logi(TAG, "onServicesDiscovered")
		logd(TAG, "connection succeeded")
		// Drops waiting messages and send state left from an earlier connection.
		onDisconnect()
		BLECommunicationManager.remoteDeviceName = gatt.device.name
		BLECommunicationManager.remoteDeviceAddress = gatt.device.address
		// With nothing to listen to, the connection is reported as success (0) at once.
		if (config.characteristicsToListen.isNotEmpty())
			enableNotificationForCharacteristic(0)
		else
			onConnectionResult(0)
	}

	/**
	 * Enable notification for all characteristics that we are listening
	 */
	internal fun enableNotificationForCharacteristic(index: Int) {
		val characteristic = BLECommunicationManager.bluetoothLeService?.getCharacteristicByUUID(config.characteristicsToListen[index])
		// The connection fails when the characteristic or its descriptor is missing.
		val descriptorC = characteristic?.getDescriptor(DESCRIPTOR_CONFIG_UUID) ?: return onConnectionResult(1)

		logd(TAG, "enable notification for characteristic: $index : ${characteristic.uuid}")
		val descriptor = characteristic.getDescriptor(DESCRIPTOR_CONFIG_UUID)
		descriptor.value = when (index) {
			0 -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
			else -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
		}
		onDescriptionWriteSuccess = {
			logd(TAG, "description written ${config.characteristicsToListen[index]}")
			if (index < config.characteristicsToListen.size - 1) {
				enableNotificationForCharacteristic(index + 1)
			} else {
				onConnectionResult(0)
			}
		}
		BLECommunicationManager.bluetoothLeService?.setEnableNotification(characteristic, true)
		BLECommunicationManager.bluetoothLeService?.writeDescriptor(descriptor)
	}

	/**
	 * There is a single slot, and each setup replaces it; whoever handles the descriptor-write
	 * callback has to invoke it.
	 */
	var onDescriptionWriteSuccess: () -> Unit = {
		logd(TAG, "onDescriptionWriteSuccess not defined")
	}

	/**
	 * Write (or read, for read only characteristics) a small format message
	 *
	 * @param message to be send
	 */
	private fun writeSmallMessage(message: SmallBLEMessage): Boolean {
		BLECommunicationManager.bluetoothLeService?.getCharacteristicByUUID(message.characteristicUUID)?.let {
			it.value = message.content
			// Characteristics listed as read-only are read instead of written; the content still
			// goes into the value first.
			if (!config.characteristicsForReadOnly.contains(message.characteristicUUID)) {
				printLog("WRITE", it.value, message.characteristicUUID)
				if (BLECommunicationManager.bluetoothLeService?.writeCharacteristic(it) == true) return true
			} else {
				if (it.value != null) {
					printLog("READ", it.value, message.characteristicUUID)
				}
				if (BLECommunicationManager.bluetoothLeService?.readCharacteristic(it) == true) return true
			}
		}
		// Reached when the characteristic is not found, the service is absent or the write or read
		// fails.
		listener.onMessageSendFailed(message.id)
		return false
	}

	/**
	 * Clears the waiting small messages and resets the sending state
	 */
	fun onDisconnect() {
		smallBLEMessages.clear()
		isSending = false
		// a write in flight when the connection dropped gets no callback
		isWriting = false
	}

	var listOfCheckSums = arrayListOf<String>()

	/**
	 * The notification text is the decimal index of the next chunk wanted, and toInt throws on
	 * anything else. Posting moves the work onto this thread; an index equal to the chunk count
	 * ends the send.
	 */
	fun notifyDataState(nextChunkIndex: String) {
		Log.i(TAG, "Notification for $nextChunkIndex")

		messageHandler.sendMessage(android.os.Message().apply {
			arg1 = nextChunkIndex.toInt()
		})
	}

	/**
	 * Checking the index makes a timeout from an older chunk do nothing. When it does fire, it
	 * clears all handler tasks, reports the failure, ends the send and resumes the small queue.
	 */
	private class FailureCheck(val index: Int) : Runnable {
		override fun run() {
			if (index == currentIndex) {
				Log.i(TAG, "Timeout for sending $currentIndex")
				messageHandler.removeCallbacksAndMessages(null)
				listener.onMessageSendFailed(currentLargeMessage!!.id)
				isSending = false
				if (!isWriting) {
					sendNext()
				}
			}
		}
	}

	/**
	 * Writes bytes as hex, each followed by a comma, so 0x0A, 0xFF gives "0A,FF,".
	 */
	fun printLog(readWrite: String, bytes: ByteArray?, uuid: UUID) {
		val buffer = StringBuffer();
		bytes?.let {
			it.forEach { value ->
				buffer.append(String.format("%02X", value))
				buffer.append(",")
			}
		}
		Logger.d("BLEMESSAGECHARS", "$readWrite - UUID = $uuid , VALUES :  $buffer")
	}

	override fun connect(context: Context, onConnectionResult: (result: Int) -> Unit) {
		this.onConnectionResult = onConnectionResult
		// A Thread can only be started once, so a later connect reuses the running one.
		if (!this.isAlive)
			start()

		isWriting = false
	}

	override fun disconnect() {
		// Cancels pending block tasks and timeouts, but leaves the thread and its state alone.
		messageHandler.removeCallbacksAndMessages(null)
	}

	/**
	 * Check which chunk needs to be send
	 */
	@SuppressLint("HandlerLeak")
	class SenderHandler : Handler(looper) {
		override fun handleMessage(msg: android.os.Message) {
			super.handleMessage(msg)

			// arg1 carries the chunk index from notifyDataState.
			currentIndex = msg.arg1
			logd(TAG, "Handler on message received " + currentIndex)
			if (currentIndex < dataToSend.size) {

				/** Cancel the timeout of the previous chunk and schedule the next one */
				if (currentIndex != 0) {
					failureCheck?.let {
						this.removeCallbacks(it)
					}
				}

				failureCheck = FailureCheck(currentIndex)
				// Block sending starts after 50 ms, and the timeout for this chunk is counted from
				// now.
				this.postDelayed(BlockSendingTask(), 50)
				this.postDelayed(failureCheck, TimeUnit.MILLISECONDS.convert(config.retryForFailureInSeconds, TimeUnit.SECONDS))
			} else {
				/** Stop send for current index */
				if (currentIndex != 0) {
					failureCheck?.let {
						this.removeCallbacks(it)
						failureCheck = null
					}
				}
				// An index past the last chunk means the remote has everything, so the send is
				// confirmed and isSending is cleared.
				BLECommunicationManager.onMessageConfirmed(currentLargeMessage!!.id.toString())
				isSending = false
				listener.onMessageSent()
			}
		}
	}

	/**
	 * Task used for Sending a chunk of data block wise
	 */
	class BlockSendingTask : Runnable {
		override fun run() {
			val blocksList = dataToSend[currentIndex]
			// The copy leaves dataToSend whole, so a repeated request for the same index sends the
			// chunk again from the start.
			currentChunkToSend = BlocksQueue(blocksList.initialCapacity).apply {
				this.addAll(blocksList)
			}
			// Each chunk's prefixes start at 00, also after a chunk broken off by a timeout or a
			// disconnection.
			currentBlock = 0

			if (!isWriting) {
				sendNext()
			}
		}
	}

	/**
	 * initialCapacity is kept because the remaining capacity changes as blocks are polled;
	 * sendNext uses it to spot the last block.
	 */
	class BlocksQueue constructor(val initialCapacity: Int) : ArrayBlockingQueue<ByteArray>(initialCapacity) {
		override fun contains(element: ByteArray?): Boolean {
			return super.contains(element)
		}

		override fun remove(element: ByteArray?): Boolean {
			return super.remove(element)
		}

		override val size: Int
			get() = super.size
	}
}
