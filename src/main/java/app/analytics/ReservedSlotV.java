/*
 * Declares no members; being abstract, it cannot be instantiated itself.
 */
package app.analytics;

public abstract class ReservedSlotV {
}
