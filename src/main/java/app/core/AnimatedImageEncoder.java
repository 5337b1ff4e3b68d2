/*
 * Re-encodes an animated GIF drawable into a new GIF stream, passing each decoded frame through
 * the drawable's own frame transformation. encodeGif parses the header from the drawable's buffer,
 * gets a decoder positioned on the first frame, then for each frame wraps the bitmap in a pooled
 * resource, transforms it to the drawable's intrinsic size, hands it to the encoder and recycles
 * it. Glide's bitmap pool is shared by frame decoding and the resource wrappers. EncoderFactory
 * builds every Glide decoder, parser, encoder and wrapper the class uses.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.OutputStream;
import java.nio.ByteBuffer;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

public class AnimatedImageEncoder {

    EncoderFactory factory;
    /**
     * Glide's app-wide bitmap pool; the frame provider takes bitmaps from it and recycled
     * BitmapResource wrappers return bitmaps to it.
     */
    BitmapPool glidePool;
    GifBitmapProvider frameReader;
    Context context;

    public AnimatedImageEncoder(Context context) {
        this.context = context;
        glidePool = Glide.get(context).getBitmapPool();
        factory = new EncoderFactory();
        frameReader = new GifBitmapProvider(glidePool);
    }

    /**
     * The header parser and the decoder read the same buffer. The single advance moves the decoder
     * onto the first frame, so the caller's first getNextFrame renders frame 0.
     */
    private GifDecoder decodeFrames(ByteBuffer data) {
        GifHeaderParser dataParser = factory.createFrameDecoder();
        dataParser.setData(data);
        GifHeader header = dataParser.parseHeader();
        GifDecoder decoder = factory.newEncoder(frameReader);
        decoder.setData(header, data);
        decoder.advance();
        return decoder;
    }

    /**
     * The frame is transformed at the drawable's intrinsic width and height. If the transformation
     * returns a new resource, the wrapper is recycled here and the input bitmap goes back to the
     * pool. If it returns the same resource, the caller's recycle of the result covers it.
     */
    private Resource transformFrame(Bitmap frame, Transformation transformation, GifDrawable drawable) {
        BitmapResource bitmapResource = factory.createBitmapTransformer(frame, glidePool);
        Resource transformedFrame = transformation.transform(context, bitmapResource, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (bitmapResource != transformedFrame) {
            bitmapResource.recycle();
        }
        return transformedFrame;
    }

    /**
     * Returns false as soon as the encoder cannot start or rejects a frame; otherwise returns the
     * result of finish().
     */
    public boolean encodeGif(GifDrawable originalDraw, OutputStream outputStream) {

        Transformation transformation = originalDraw.getFrameTransformation();

        GifDecoder decoder = decodeFrames(originalDraw.getBuffer());

        AnimatedGifEncoder encoder = factory.createGifEncoder();

        if (!encoder.start(outputStream)) {
            return false;
        }

        for(int i = 0; i < decoder.getFrameCount(); i++) {
            Bitmap nextFrame = decoder.getNextFrame();
            if(nextFrame != null) {
                Resource res = transformFrame(nextFrame, transformation, originalDraw);
                try {
                    if(!encoder.addFrame(((Bitmap) res.get()))) {
                        return false;
                    }
                    encoder.setDelay(decoder.getDelay(decoder.getCurrentFrameIndex()));
                    // Moves the decoder on, so the next iteration's getNextFrame renders the
                    // following frame.
                    decoder.advance();
                } finally {
                    // Runs in finally, so the transformed bitmap is released even when addFrame
                    // fails and the method returns early.
                    res.recycle();
                }
            }
        }

        return encoder.finish();
    }

    /**
     * Each call returns a new instance.
     */
    class EncoderFactory {
        GifDecoder newEncoder(GifDecoder.BitmapProvider bitmapProvider) {
            return new StandardGifDecoder(bitmapProvider);
        }

        AnimatedGifEncoder createGifEncoder() {
            return new AnimatedGifEncoder();
        }

        BitmapResource createBitmapTransformer(Bitmap bmp, BitmapPool pool) {
            return new BitmapResource(bmp, pool);
        }

        GifHeaderParser createFrameDecoder() {
            return new GifHeaderParser();
        }
    }
}
