/*
 * Adapts an ImageMedia to the MagicCard interface, passing the id, mime type and item straight
 * through, and derives the label from the media URL via resolveUrl with "ts".
 */
package app.imagecompress;

import messaging.model.ImageMedia;
import messaging.model.MagicCard;

import app.time.ContentUriTime;

import app.utils.ColorUtils;

public class MediaItemInfo implements MagicCard
{
  private final ImageMedia item;
  private long cachedKeyHash = 0L;

  public MediaItemInfo(ImageMedia imageMedia) {
    item = imageMedia;
  }

  @Override
  public String getLabel() {
    return ColorUtils.resolveUrl(item.getMediaUrl(), "ts");
  }

  @Override
  public Long getSizeBytes() {
    // Parses a time from the label and caches it, with 0 marking not yet computed, so a parse
    // result of 0 is recomputed on each call.
    if(cachedKeyHash == 0L)
      cachedKeyHash = ContentUriTime.parseTimeFromUri(getLabel());

    return cachedKeyHash;
  }

  @Override
  public ImageMedia getItem() {
    return item;
  }

  @Override
  public String getContentId() {
    return item.getMediaId();
  }

  @Override
  public String getMimeType() {
    return item.getMimeType();
  }
}
