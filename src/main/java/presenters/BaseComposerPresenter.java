package presenters;

import chat.view.EmojiInputHandler;

import io.reactivex.Single;

/**
 * What the composer asks of the chat presenter beyond the emoji input: the message signatures
 * (the global one and each thread's) and attaching a contact card.
 */
public interface BaseComposerPresenter extends EmojiInputHandler {

    boolean isSignatureEnabled();

    /** The saved signatures, newest first. */
    String[] getSignatures();

    String getGlobalSignature();

    String getDefaultSignature();

    /** The signature of the thread, or the global one when the thread has none. */
    Single getThreadSignature(int threadId);

    /** Stores the thread's signature (and remembers it among the signatures); runs done after. */
    void saveSignature(int threadId, String signature, Runnable done);

    /** Attaches the vCard file at path to the message being composed. */
    void addVcard(String path);
}
