/*
 * Marker type for video messages; it adds no members to MediaMessage.
 */
package messaging.model;

public interface VideoMedia extends MediaMessage {

}
