/*
 * Supplies one emoji category to the vanniktech EmojiCategory contract: a hard-coded, ordered set
 * of SpriteEmoji entries, plus an icon and a name resource. The constructor is the only code here
 * that fills the list. Until at least one instance has been built, the shared static list stays
 * empty and getEmojis yields a zero-length array. Each construction clears and refills that same
 * static list, and getEmojis copies it into a fresh array on every call. The icon and the name
 * both point at travel, while the entries themselves carry several category labels.
 */
package app.emoji;

import com.prirara.chat.sms.R;
import java.util.ArrayList;

import emoji.SpriteEmoji;
import emoji.EmojiResources;
import com.vanniktech.emoji.emoji.EmojiCategory;

/**
 * A catalog of {@link SpriteEmoji} drawn from the 'travel', 'nature', 'symbols', 'objects', 'activity' and 'people' categories.
 */
public class EmojiCatalog2 implements EmojiCategory {
  /**
   * Static, so every instance and every caller of getEmojis sees one single list. It starts empty
   * when the class loads and is filled only by the constructor below. It is declared as a raw
   * ArrayList, which is why getEmojis has to cast the array it builds. Because the field is
   * protected, subclasses can add to it or clear it, and any such change shows up in every later
   * getEmojis result. Every element must be a SpriteEmoji, or the typed toArray call fails.
   */
  protected static final ArrayList emojis = new ArrayList();

  /**
   * Rebuilds the shared list on each call, adding one SpriteEmoji per code point or code point
   * sequence in the fixed order written here; getEmojis returns entries in exactly this order, so
   * moving an add line moves that emoji. Single code points use the int constructor. Sequences use
   * the int-array constructor, and in this list every such array is a code point followed by
   * 65039. The label string and the number beside each code point are passed to SpriteEmoji
   * unchanged and are interpreted by that class, so keep each triple together when editing. The
   * labels here include travel, nature, symbols, objects, activity and people.
   */
  public EmojiCatalog2() {
    // Clearing first keeps repeated construction from growing the list. Without it, each new
    // instance would append every entry again, so after two constructions getEmojis would return
    // each emoji twice, and three times after three. Because the list is static, building a new
    // instance also resets what earlier instances return, and it discards anything a subclass had
    // added to the list before this point.
    emojis.clear();
    // 127757
    emojis.add(new SpriteEmoji(127757, "nature", 3));
    // 127758
    emojis.add(new SpriteEmoji(127758, "nature", 4));
    // 127759
    emojis.add(new SpriteEmoji(127759, "nature", 5));
    // 127760
    emojis.add(new SpriteEmoji(127760, "symbols", 60));
    // 128506{?}
    emojis.add(new SpriteEmoji(new int[] { 128506, 65039 }, "travel", 51));
    // 129517
    emojis.add(new SpriteEmoji(129517, "objects", 159));
    // 129521
    emojis.add(new SpriteEmoji(129521, "objects", 163));
    // 128510
    emojis.add(new SpriteEmoji(128510, "travel", 55));
    // 127956{?}
    emojis.add(new SpriteEmoji(new int[] { 127956, 65039 }, "travel", 19));
    // 9968{?}
    emojis.add(new SpriteEmoji(new int[] { 9968, 65039 }, "travel", 124));
    // 127755
    emojis.add(new SpriteEmoji(127755, "travel", 8));
    // 128507
    emojis.add(new SpriteEmoji(128507, "travel", 52));
    // 127957{?}
    emojis.add(new SpriteEmoji(new int[] { 127957, 65039 }, "travel", 20));
    // 127958{?}
    emojis.add(new SpriteEmoji(new int[] { 127958, 65039 }, "travel", 21));
    // 127964{?}
    emojis.add(new SpriteEmoji(new int[] { 127964, 65039 }, "travel", 27));
    // 127965{?}
    emojis.add(new SpriteEmoji(new int[] { 127965, 65039 }, "travel", 28));
    // 127966{?}
    emojis.add(new SpriteEmoji(new int[] { 127966, 65039 }, "travel", 29));
    // 127967{?}
    emojis.add(new SpriteEmoji(new int[] { 127967, 65039 }, "travel", 30));
    // 127963{?}
    emojis.add(new SpriteEmoji(new int[] { 127963, 65039 }, "travel", 26));
    // 127959{?}
    emojis.add(new SpriteEmoji(new int[] { 127959, 65039 }, "travel", 22));
    // 127960{?}
    emojis.add(new SpriteEmoji(new int[] { 127960, 65039 }, "travel", 23));
    // 127961{?}
    emojis.add(new SpriteEmoji(new int[] { 127961, 65039 }, "travel", 24));
    // 127962{?}
    emojis.add(new SpriteEmoji(new int[] { 127962, 65039 }, "travel", 25));
    // 127968
    emojis.add(new SpriteEmoji(127968, "travel", 31));
    // 127969
    emojis.add(new SpriteEmoji(127969, "travel", 32));
    // 127970
    emojis.add(new SpriteEmoji(127970, "travel", 33));
    // 127971
    emojis.add(new SpriteEmoji(127971, "travel", 34));
    // 127972
    emojis.add(new SpriteEmoji(127972, "travel", 35));
    // 127973
    emojis.add(new SpriteEmoji(127973, "travel", 36));
    // 127974
    emojis.add(new SpriteEmoji(127974, "travel", 37));
    // 127976
    emojis.add(new SpriteEmoji(127976, "travel", 38));
    // 127977
    emojis.add(new SpriteEmoji(127977, "travel", 39));
    // 127978
    emojis.add(new SpriteEmoji(127978, "travel", 40));
    // 127979
    emojis.add(new SpriteEmoji(127979, "travel", 41));
    // 127980
    emojis.add(new SpriteEmoji(127980, "travel", 42));
    // 127981
    emojis.add(new SpriteEmoji(127981, "travel", 43));
    // 127983
    emojis.add(new SpriteEmoji(127983, "travel", 44));
    // 127984
    emojis.add(new SpriteEmoji(127984, "travel", 45));
    // 128146
    emojis.add(new SpriteEmoji(128146, "travel", 46));
    // 128508
    emojis.add(new SpriteEmoji(128508, "travel", 53));
    // 128509
    emojis.add(new SpriteEmoji(128509, "travel", 54));
    // 9962
    emojis.add(new SpriteEmoji(9962, "travel", 123));
    // 128332
    emojis.add(new SpriteEmoji(128332, "travel", 49));
    // 128333
    emojis.add(new SpriteEmoji(128333, "travel", 50));
    // 9961{?}
    emojis.add(new SpriteEmoji(new int[] { 9961, 65039 }, "travel", 122));
    // 128331
    emojis.add(new SpriteEmoji(128331, "travel", 48));
    // 9970
    emojis.add(new SpriteEmoji(9970, "travel", 126));
    // 9978
    emojis.add(new SpriteEmoji(9978, "travel", 129));
    // 127745
    emojis.add(new SpriteEmoji(127745, "travel", 1));
    // 127747
    emojis.add(new SpriteEmoji(127747, "travel", 2));
    // 127748
    emojis.add(new SpriteEmoji(127748, "travel", 3));
    // 127749
    emojis.add(new SpriteEmoji(127749, "travel", 4));
    // 127750
    emojis.add(new SpriteEmoji(127750, "travel", 5));
    // 127751
    emojis.add(new SpriteEmoji(127751, "travel", 6));
    // 127753
    emojis.add(new SpriteEmoji(127753, "travel", 7));
    // 9832{?}
    emojis.add(new SpriteEmoji(new int[] { 9832, 65039 }, "symbols", 261));
    // 127756
    emojis.add(new SpriteEmoji(127756, "travel", 9));
    // 127904
    emojis.add(new SpriteEmoji(127904, "travel", 14));
    // 127905
    emojis.add(new SpriteEmoji(127905, "travel", 15));
    // 127906
    emojis.add(new SpriteEmoji(127906, "travel", 16));
    // 128136
    emojis.add(new SpriteEmoji(128136, "objects", 18));
    // 127914
    emojis.add(new SpriteEmoji(127914, "activity", 8));
    // 127917
    emojis.add(new SpriteEmoji(127917, "activity", 11));
    // 128444{?}
    emojis.add(new SpriteEmoji(new int[] { 128444, 65039 }, "objects", 125));
    // 127920
    emojis.add(new SpriteEmoji(127920, "activity", 14));
    // 128642
    emojis.add(new SpriteEmoji(128642, "travel", 59));
    // 128643
    emojis.add(new SpriteEmoji(128643, "travel", 60));
    // 128644
    emojis.add(new SpriteEmoji(128644, "travel", 61));
    // 128645
    emojis.add(new SpriteEmoji(128645, "travel", 62));
    // 128646
    emojis.add(new SpriteEmoji(128646, "travel", 63));
    // 128647
    emojis.add(new SpriteEmoji(128647, "travel", 64));
    // 128648
    emojis.add(new SpriteEmoji(128648, "travel", 65));
    // 128649
    emojis.add(new SpriteEmoji(128649, "travel", 66));
    // 128650
    emojis.add(new SpriteEmoji(128650, "travel", 67));
    // 128669
    emojis.add(new SpriteEmoji(128669, "travel", 86));
    // 128670
    emojis.add(new SpriteEmoji(128670, "travel", 87));
    // 128651
    emojis.add(new SpriteEmoji(128651, "travel", 68));
    // 128652
    emojis.add(new SpriteEmoji(128652, "travel", 69));
    // 128653
    emojis.add(new SpriteEmoji(128653, "travel", 70));
    // 128654
    emojis.add(new SpriteEmoji(128654, "travel", 71));
    // 128656
    emojis.add(new SpriteEmoji(128656, "travel", 73));
    // 128657
    emojis.add(new SpriteEmoji(128657, "travel", 74));
    // 128658
    emojis.add(new SpriteEmoji(128658, "travel", 75));
    // 128659
    emojis.add(new SpriteEmoji(128659, "travel", 76));
    // 128660
    emojis.add(new SpriteEmoji(128660, "travel", 77));
    // 128661
    emojis.add(new SpriteEmoji(128661, "travel", 78));
    // 128662
    emojis.add(new SpriteEmoji(128662, "travel", 79));
    // 128663
    emojis.add(new SpriteEmoji(128663, "travel", 80));
    // 128664
    emojis.add(new SpriteEmoji(128664, "travel", 81));
    // 128665
    emojis.add(new SpriteEmoji(128665, "travel", 82));
    // 127950{?}
    emojis.add(new SpriteEmoji(new int[] { 127950, 65039 }, "travel", 18));
    // 127949{?}
    emojis.add(new SpriteEmoji(new int[] { 127949, 65039 }, "travel", 17));
    // 128666
    emojis.add(new SpriteEmoji(128666, "travel", 83));
    // 128667
    emojis.add(new SpriteEmoji(128667, "travel", 84));
    // 128668
    emojis.add(new SpriteEmoji(128668, "travel", 85));
    // 128690
    emojis.add(new SpriteEmoji(128690, "travel", 97));
    // 128725
    emojis.add(new SpriteEmoji(128725, "travel", 98));
    // 128726
    emojis.add(new SpriteEmoji(128726, "travel", 99));
    // 128734
    emojis.add(new SpriteEmoji(128734, "travel", 100));
    // 128735
    emojis.add(new SpriteEmoji(128735, "travel", 101));
    // 128756
    emojis.add(new SpriteEmoji(128756, "travel", 110));
    // 128757
    emojis.add(new SpriteEmoji(128757, "travel", 111));
    // 128655
    emojis.add(new SpriteEmoji(128655, "travel", 72));
    // 128739{?}
    emojis.add(new SpriteEmoji(new int[] { 128739, 65039 }, "travel", 102));
    // 128740{?}
    emojis.add(new SpriteEmoji(new int[] { 128740, 65039 }, "travel", 103));
    // 9981
    emojis.add(new SpriteEmoji(9981, "travel", 130));
    // 128680
    emojis.add(new SpriteEmoji(128680, "travel", 96));
    // 128677
    emojis.add(new SpriteEmoji(128677, "travel", 93));
    // 128678
    emojis.add(new SpriteEmoji(128678, "travel", 94));
    // 128679
    emojis.add(new SpriteEmoji(128679, "travel", 95));
    // 9875
    emojis.add(new SpriteEmoji(9875, "travel", 121));
    // 9973
    emojis.add(new SpriteEmoji(9973, "travel", 128));
    // 128758
    emojis.add(new SpriteEmoji(128758, "travel", 112));
    // 128676
    emojis.add(new SpriteEmoji(128676, "travel", 92));
    // 128755{?}
    emojis.add(new SpriteEmoji(new int[] { 128755, 65039 }, "travel", 109));
    // 9972{?}
    emojis.add(new SpriteEmoji(new int[] { 9972, 65039 }, "travel", 127));
    // 128741{?}
    emojis.add(new SpriteEmoji(new int[] { 128741, 65039 }, "travel", 104));
    // 128674
    emojis.add(new SpriteEmoji(128674, "travel", 91));
    // 9992{?}
    emojis.add(new SpriteEmoji(new int[] { 9992, 65039 }, "travel", 131));
    // 128745{?}
    emojis.add(new SpriteEmoji(new int[] { 128745, 65039 }, "travel", 105));
    // 128747
    emojis.add(new SpriteEmoji(128747, "travel", 106));
    // 128748
    emojis.add(new SpriteEmoji(128748, "travel", 107));
    // 128186
    emojis.add(new SpriteEmoji(128186, "travel", 47));
    // 128641
    emojis.add(new SpriteEmoji(128641, "travel", 58));
    // 128671
    emojis.add(new SpriteEmoji(128671, "travel", 88));
    // 128672
    emojis.add(new SpriteEmoji(128672, "travel", 89));
    // 128673
    emojis.add(new SpriteEmoji(128673, "travel", 90));
    // 128752{?}
    emojis.add(new SpriteEmoji(new int[] { 128752, 65039 }, "travel", 108));
    // 128640
    emojis.add(new SpriteEmoji(128640, "travel", 57));
    // 128760
    emojis.add(new SpriteEmoji(128760, "travel", 113));
    // 128762
    emojis.add(new SpriteEmoji(128762, "travel", 114));
    // 128763
    emojis.add(new SpriteEmoji(128763, "travel", 115));
    // 129455
    emojis.add(new SpriteEmoji(129455, "travel", 116));
    // 129468
    emojis.add(new SpriteEmoji(129468, "travel", 117));
    // 129469
    emojis.add(new SpriteEmoji(129469, "travel", 118));
    // 129660
    emojis.add(new SpriteEmoji(129660, "travel", 119));
    // 129693
    emojis.add(new SpriteEmoji(129693, "travel", 120));
    // 128718{?}
    emojis.add(new SpriteEmoji(new int[] { 128718, 65039 }, "objects", 147));
    // 128682
    emojis.add(new SpriteEmoji(128682, "objects", 137));
    // 128719{?}
    emojis.add(new SpriteEmoji(new int[] { 128719, 65039 }, "objects", 148));
    // 128715{?}
    emojis.add(new SpriteEmoji(new int[] { 128715, 65039 }, "objects", 144));
    // 128701
    emojis.add(new SpriteEmoji(128701, "objects", 140));
    // 128703
    emojis.add(new SpriteEmoji(128703, "objects", 141));
    // 128705
    emojis.add(new SpriteEmoji(128705, "objects", 143));
    // 8987
    emojis.add(new SpriteEmoji(8987, "objects", 203));
    // 9203
    emojis.add(new SpriteEmoji(9203, "objects", 208));
    // 128347
    emojis.add(new SpriteEmoji(128347, "symbols", 151));
    // 128359
    emojis.add(new SpriteEmoji(128359, "symbols", 163));
    // 128336
    emojis.add(new SpriteEmoji(128336, "symbols", 140));
    // 128348
    emojis.add(new SpriteEmoji(128348, "symbols", 152));
    // 128337
    emojis.add(new SpriteEmoji(128337, "symbols", 141));
    // 128349
    emojis.add(new SpriteEmoji(128349, "symbols", 153));
    // 128338
    emojis.add(new SpriteEmoji(128338, "symbols", 142));
    // 128350
    emojis.add(new SpriteEmoji(128350, "symbols", 154));
    // 128339
    emojis.add(new SpriteEmoji(128339, "symbols", 143));
    // 128351
    emojis.add(new SpriteEmoji(128351, "symbols", 155));
    // 128340
    emojis.add(new SpriteEmoji(128340, "symbols", 144));
    // 128352
    emojis.add(new SpriteEmoji(128352, "symbols", 156));
    // 128341
    emojis.add(new SpriteEmoji(128341, "symbols", 145));
    // 128353
    emojis.add(new SpriteEmoji(128353, "symbols", 157));
    // 128342
    emojis.add(new SpriteEmoji(128342, "symbols", 146));
    // 128354
    emojis.add(new SpriteEmoji(128354, "symbols", 158));
    // 128343
    emojis.add(new SpriteEmoji(128343, "symbols", 147));
    // 128355
    emojis.add(new SpriteEmoji(128355, "symbols", 159));
    // 128344
    emojis.add(new SpriteEmoji(128344, "symbols", 148));
    // 128356
    emojis.add(new SpriteEmoji(128356, "symbols", 160));
    // 128345
    emojis.add(new SpriteEmoji(128345, "symbols", 149));
    // 128357
    emojis.add(new SpriteEmoji(128357, "symbols", 161));
    // 128346
    emojis.add(new SpriteEmoji(128346, "symbols", 150));
    // 128358
    emojis.add(new SpriteEmoji(128358, "symbols", 162));
    // 127761
    emojis.add(new SpriteEmoji(127761, "nature", 6));
    // 127762
    emojis.add(new SpriteEmoji(127762, "nature", 7));
    // 127763
    emojis.add(new SpriteEmoji(127763, "nature", 8));
    // 127764
    emojis.add(new SpriteEmoji(127764, "nature", 9));
    // 127765
    emojis.add(new SpriteEmoji(127765, "nature", 10));
    // 127766
    emojis.add(new SpriteEmoji(127766, "nature", 11));
    // 127767
    emojis.add(new SpriteEmoji(127767, "nature", 12));
    // 127768
    emojis.add(new SpriteEmoji(127768, "nature", 13));
    // 127769
    emojis.add(new SpriteEmoji(127769, "nature", 14));
    // 127770
    emojis.add(new SpriteEmoji(127770, "nature", 15));
    // 127771
    emojis.add(new SpriteEmoji(127771, "nature", 16));
    // 127772
    emojis.add(new SpriteEmoji(127772, "nature", 17));
    // 127777{?}
    emojis.add(new SpriteEmoji(new int[] { 127777, 65039 }, "objects", 1));
    // 129512
    emojis.add(new SpriteEmoji(129512, "objects", 155));
    // 9728{?}
    emojis.add(new SpriteEmoji(new int[] { 9728, 65039 }, "nature", 191));
    // 127773
    emojis.add(new SpriteEmoji(127773, "nature", 18));
    // 127774
    emojis.add(new SpriteEmoji(127774, "nature", 19));
    // 11088
    emojis.add(new SpriteEmoji(11088, "nature", 204));
    // 127775
    emojis.add(new SpriteEmoji(127775, "nature", 20));
    // 127776
    emojis.add(new SpriteEmoji(127776, "travel", 10));
    // 9729{?}
    emojis.add(new SpriteEmoji(new int[] { 9729, 65039 }, "nature", 192));
    // 9925
    emojis.add(new SpriteEmoji(9925, "nature", 200));
    // 9928{?}
    emojis.add(new SpriteEmoji(new int[] { 9928, 65039 }, "nature", 201));
    // 127780{?}
    emojis.add(new SpriteEmoji(new int[] { 127780, 65039 }, "nature", 21));
    // 127781{?}
    emojis.add(new SpriteEmoji(new int[] { 127781, 65039 }, "nature", 22));
    // 127782{?}
    emojis.add(new SpriteEmoji(new int[] { 127782, 65039 }, "nature", 23));
    // 127783{?}
    emojis.add(new SpriteEmoji(new int[] { 127783, 65039 }, "nature", 24));
    // 127784{?}
    emojis.add(new SpriteEmoji(new int[] { 127784, 65039 }, "nature", 25));
    // 127785{?}
    emojis.add(new SpriteEmoji(new int[] { 127785, 65039 }, "nature", 26));
    // 127786{?}
    emojis.add(new SpriteEmoji(new int[] { 127786, 65039 }, "nature", 27));
    // 127787{?}
    emojis.add(new SpriteEmoji(new int[] { 127787, 65039 }, "nature", 28));
    // 127788{?}
    emojis.add(new SpriteEmoji(new int[] { 127788, 65039 }, "nature", 29));
    // 127744
    emojis.add(new SpriteEmoji(127744, "symbols", 59));
    // 127752
    emojis.add(new SpriteEmoji(127752, "nature", 1));
    // 127746
    emojis.add(new SpriteEmoji(127746, "people", 1));
    // 9730{?}
    emojis.add(new SpriteEmoji(new int[] { 9730, 65039 }, "nature", 193));
    // 9748
    emojis.add(new SpriteEmoji(9748, "nature", 196));
    // 9969{?}
    emojis.add(new SpriteEmoji(new int[] { 9969, 65039 }, "travel", 125));
    // 9889
    emojis.add(new SpriteEmoji(9889, "nature", 198));
    // 10052{?}
    emojis.add(new SpriteEmoji(new int[] { 10052, 65039 }, "nature", 203));
    // 9731{?}
    emojis.add(new SpriteEmoji(new int[] { 9731, 65039 }, "nature", 194));
    // 9924
    emojis.add(new SpriteEmoji(9924, "nature", 199));
    // 9732{?}
    emojis.add(new SpriteEmoji(new int[] { 9732, 65039 }, "nature", 195));
    // 128293
    emojis.add(new SpriteEmoji(128293, "nature", 124));
    // 128167
    emojis.add(new SpriteEmoji(128167, "nature", 121));
    // 127754
    emojis.add(new SpriteEmoji(127754, "nature", 2));
  }

  /** {@inheritDoc} */
  @Override
  public SpriteEmoji[] getEmojis() {
    // Passing a zero-length SpriteEmoji array makes toArray allocate a new array of the list's
    // exact size with runtime type SpriteEmoji[]. The cast therefore succeeds, and it is needed
    // only because the list is raw; a non-SpriteEmoji element would make toArray throw
    // ArrayStoreException instead. A new array is returned on every call, so callers may reorder
    // or overwrite its slots without affecting the shared list, although the SpriteEmoji objects
    // inside are the same instances the list holds. If no instance was ever constructed, the
    // result is an empty array, not null.
    return (SpriteEmoji[])emojis.toArray(new SpriteEmoji[0]);
  }

  /** {@inheritDoc} */
  @Override
  public int getIcon() {
    // Returns the int held by EmojiResources.travelIcon, with no check of the list contents. So
    // the icon reported for this category is the travel one even though entries are labelled
    // nature, symbols, objects, activity or people as well. The value comes entirely from
    // EmojiResources, and this method neither validates nor transforms it.
    return EmojiResources.travelIcon;
  }

    /**
     * The category name is reported as an Android string resource id rather than as text, so
     * callers resolve it through the app's resources to get a label. The override annotation makes
     * compilation fail if EmojiCategory stops declaring this method with a matching signature,
     * which keeps the class in step with the interface it implements.
     */
    @Override
    public int getCategoryName() {
        // R.string.emoji_category_travel is the generated int id for a string in the app's
        // resource table. Like getIcon, it names the category travel regardless of the mixed
        // labels on the individual entries. Because it is a resource id rather than a literal, the
        // visible text can be changed per locale in the resource files without touching this
        // class.
        return R.string.emoji_category_travel;
    }
}
