package presentation.chat;

/**
 * What a chat screen asks of its presenter.
 */
public interface ChatContract {

    /**
     * Sets the signature of a thread; the runnable runs once it is stored.
     */
    void setSignature(int threadId, String signature, Runnable runnable);
}
