package ixrevo.com.comutils.extensions

/**
 * A Singleton holding utility
 */
open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    /**
     * The creator is dropped after first use so whatever it captures can be collected.
     */
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    /**
     * Gets or creates an instance of the Singleton using the provided argument.
     *
     * @param arg The argument to be passed to the creator function.
     * @return The singleton instance of type T.
     */
    fun getInstance(arg: A): T {
        // The volatile read lets later calls return without locking once the instance exists.
        val checkInstance = instance
        if (checkInstance != null) {
            return checkInstance
        }

        return synchronized(this) {
            // Checked again under the lock because another thread may have created the instance
            // between the first check and entering the block.
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                // Only the first caller's argument is used; later arguments are ignored.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
