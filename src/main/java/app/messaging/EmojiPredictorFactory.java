/*
 * Supplies EmojiPredictor instances for injection: get reads a Context from the wrapped provider
 * and passes it to createPredictor, which builds a new predictor on every call.
 */
package app.messaging;

import javax.inject.Provider;


import android.content.Context;

public final class EmojiPredictorFactory implements Provider {
    private final Provider provider;

    public EmojiPredictorFactory(Provider provider) {
        this.provider = provider;
    }

    public static EmojiPredictorFactory create(Provider provider) {
        return new EmojiPredictorFactory(provider);
    }

    public static EmojiPredictor createPredictor(Context context) {
        return new EmojiPredictor(context);
    }

    @Override
    public EmojiPredictor get() {
        return createPredictor((Context) provider.get());
    }
}
