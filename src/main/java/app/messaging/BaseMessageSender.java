/*
 * Abstract class with no members, so subclasses inherit only what Object provides.
 */
package app.messaging;

public abstract class BaseMessageSender {
}
