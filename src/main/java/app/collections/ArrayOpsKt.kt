/*
 * Helpers for generic arrays: one allocates an array with the same runtime element type as
 * another, the other rejects end indexes past the size.
 */
package app.collections

internal fun <T> newArray(reference: Array<T>, size: Int): Array<T> {
    @Suppress("TYPE_PARAMETER_AS_REIFIED", "UNCHECKED_CAST")
    return java.lang.reflect.Array.newInstance(
        reference.javaClass.componentType,
        size
    ) as Array<T>
}

internal fun checkToIndex(toIndex: Int, size: Int) {
    // An end index equal to size passes: with size 5, toIndex 5 is accepted and 6 throws.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
