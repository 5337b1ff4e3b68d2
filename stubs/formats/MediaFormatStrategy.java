// Stand-in for the output-format strategy of the video transcoding library the code was built
// with (android-transcoder's MediaFormatStrategy; not served by any registry): it names the video
// and audio formats that a transcode should produce.
package formats;

import android.media.MediaFormat;

public interface MediaFormatStrategy {
    /** The video format to encode, or null to pass the video through. */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    /** The audio format to encode, or null to pass the audio through. */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
