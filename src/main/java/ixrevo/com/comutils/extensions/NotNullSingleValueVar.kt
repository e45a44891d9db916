package ixrevo.com.comutils.extensions

import kotlin.reflect.KProperty

/**
 * A delegate class for non-nullable single-value variables.
 *
 * This class implements the property delegate pattern for Kotlin classes, allowing
 * properties to be delegated to an instance of this class. It ensures that the property
 * can only be initialized once and provides a getter and setter for the property value.
 *
 * @param T The type of the property value.
 */
class NotNullSingleValueVar<T> {
    /**
     * Null stands for "not yet set", so the type can never hold null as a real value.
     */
    private var value: T? = null

    /**
     * Getter for the property value.
     *
     * @param thisRef The reference to the object that owns the property.
     * @param property The metadata for the property.
     * @return The property value.
     * @throws IllegalStateException If the property has not been initialized.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value ?: throw IllegalStateException("${property.name} not initialized")
    }

    /**
     * Setter for the property value.
     *
     * @param thisRef The reference to the object that owns the property.
     * @param property The metadata for the property.
     * @param value The new property value.
     * @throws IllegalStateException If the property has already been initialized.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // A second assignment throws even when the new value equals the current one.
        if(this.value != null)
            throw IllegalStateException("${property.name} already initialized")

        this.value = value
    }
}
