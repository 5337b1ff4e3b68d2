/*
 * Supplies one fixed, ordered category of emoji to the vanniktech emoji library by implementing
 * its EmojiCategory interface. The constructor empties a class-wide static list and refills it
 * with SpriteEmoji entries in a set order. getEmojis copies that list into a typed array, and
 * getIcon and getCategoryName return int resource values for the category. Because the list is
 * static, every instance shares it. getEmojis returns an empty array until at least one provider
 * has been constructed, and each later construction rebuilds the same entries rather than
 * appending to them.
 */
package app.emoji;

import com.prirara.chat.sms.R;
import com.vanniktech.emoji.emoji.EmojiCategory;
import emoji.EmojiResources;
import emoji.SpriteEmoji;
import java.util.ArrayList;

/**
 * An instance holds no state of its own and only reads the shared static list. Once any provider
 * has been built, all instances return arrays made from the same list contents.
 */
public class EmojiProvider implements EmojiCategory {

    /**
     * A raw, untyped list that is shared across the class and visible to subclasses and the
     * package. Only the constructor adds to it, and it adds only SpriteEmoji objects, which is
     * what lets getEmojis cast its array result. The reference is final but the contents are not,
     * so clearing and refilling the list changes what every instance sees.
     */
    protected final static ArrayList emojis = new ArrayList();

    /**
     * Fills the shared list with the entries below in source order. That order is the order
     * getEmojis returns them in, so moving a line moves that emoji's position in the category.
     * Each call does one clear followed by the full run of adds.
     */
    public EmojiProvider() {
        // Clearing first keeps the list at exactly the entries below however many providers are
        // created. Without it, a second construction would double every entry and a third would
        // triple it.
        emojis.clear();
	// The single-int form passes one code point, a string label and an int straight to
	// SpriteEmoji. Throughout the list, the label belongs to each entry and is separate from the
	// category name this class reports.
	emojis.add(new SpriteEmoji(0x1F453, "people", 29));
	// The array form builds the entry from a sequence of code points: here the first value
	// followed by 0xFE0F. Entries of this form recur throughout the list, and rewriting one in the
	// single-int form would drop the second value and give a different code point sequence.
	emojis.add(new SpriteEmoji(new int[]{0x1F576, 0xFE0F}, "people", 192));
	emojis.add(new SpriteEmoji(0x1F97D, "people", 354));
	emojis.add(new SpriteEmoji(0x1F97C, "people", 353));
	emojis.add(new SpriteEmoji(0x1F454, "people", 30));
	emojis.add(new SpriteEmoji(0x1F455, "people", 31));
	// Labels are mixed within this list: "activity" entries sit between "people" and "objects"
	// ones. All of them still appear under the single category that getCategoryName names.
	emojis.add(new SpriteEmoji(0x1F3BD, "activity", 24));
	emojis.add(new SpriteEmoji(0x1F456, "people", 32));
	emojis.add(new SpriteEmoji(0x1F9E3, "people", 444));
	emojis.add(new SpriteEmoji(0x1F9E4, "people", 445));
	emojis.add(new SpriteEmoji(0x1F9E5, "people", 446));
	emojis.add(new SpriteEmoji(0x1F9E6, "people", 447));
	emojis.add(new SpriteEmoji(0x1F457, "people", 33));
	emojis.add(new SpriteEmoji(0x1F458, "people", 34));
	emojis.add(new SpriteEmoji(0x1F97B, "people", 352));
	emojis.add(new SpriteEmoji(0x1F459, "people", 35));
	emojis.add(new SpriteEmoji(0x1F45A, "people", 36));
	emojis.add(new SpriteEmoji(0x1F45B, "people", 37));
	emojis.add(new SpriteEmoji(0x1F45C, "people", 38));
	emojis.add(new SpriteEmoji(0x1F45D, "people", 39));
	emojis.add(new SpriteEmoji(new int[]{0x1F6CD, 0xFE0F}, "objects", 146));
	emojis.add(new SpriteEmoji(0x1F392, "people", 4));
	emojis.add(new SpriteEmoji(0x1F45E, "people", 40));
	emojis.add(new SpriteEmoji(0x1F45F, "people", 41));
	emojis.add(new SpriteEmoji(0x1F97E, "people", 355));
	emojis.add(new SpriteEmoji(0x1F97F, "people", 356));
	emojis.add(new SpriteEmoji(0x1F460, "people", 42));
	emojis.add(new SpriteEmoji(0x1F461, "people", 43));
	emojis.add(new SpriteEmoji(0x1F462, "people", 44));
	emojis.add(new SpriteEmoji(0x1F451, "people", 27));
	emojis.add(new SpriteEmoji(0x1F452, "people", 28));
	emojis.add(new SpriteEmoji(0x1F3A9, "people", 6));
	emojis.add(new SpriteEmoji(0x1F393, "people", 5));
	emojis.add(new SpriteEmoji(0x1F9E2, "people", 443));
	emojis.add(new SpriteEmoji(new int[]{0x26D1, 0xFE0F}, "people", 482));
	// The int 91 appears again later with the "symbols" label and again with "objects". Numbers
	// repeat across different labels, so the number alone does not identify an entry in this list.
	emojis.add(new SpriteEmoji(0x1F4FF, "objects", 91));
	emojis.add(new SpriteEmoji(0x1F484, "people", 173));
	emojis.add(new SpriteEmoji(0x1F9F4, "objects", 165));
	emojis.add(new SpriteEmoji(0x1F9F5, "people", 449));
	emojis.add(new SpriteEmoji(0x1F9F7, "objects", 166));
	emojis.add(new SpriteEmoji(0x1F9F9, "objects", 168));
	emojis.add(new SpriteEmoji(0x1F9FA, "objects", 169));
	emojis.add(new SpriteEmoji(0x1F9FB, "objects", 170));
	emojis.add(new SpriteEmoji(0x1F9FC, "objects", 171));
	emojis.add(new SpriteEmoji(0x1F9FD, "objects", 172));
	emojis.add(new SpriteEmoji(0x1F48D, "people", 182));
	emojis.add(new SpriteEmoji(0x1F9F3, "people", 448));
	emojis.add(new SpriteEmoji(0x1F48E, "objects", 22));
	emojis.add(new SpriteEmoji(0x1FA71, "people", 451));
	emojis.add(new SpriteEmoji(0x1FA72, "people", 452));
	emojis.add(new SpriteEmoji(0x1FA73, "people", 453));
	emojis.add(new SpriteEmoji(0x1FA74, "people", 454));
	emojis.add(new SpriteEmoji(0x1FA96, "people", 455));
	emojis.add(new SpriteEmoji(0x1FAA1, "people", 456));
	emojis.add(new SpriteEmoji(0x1FAA2, "people", 457));
	emojis.add(new SpriteEmoji(0x1F9BA, "people", 370));
	// A run of "symbols" entries starts here. Like the other labels, it does not split the list,
	// which stays one flat sequence in add order.
	emojis.add(new SpriteEmoji(0x1F508, "symbols", 105));
	emojis.add(new SpriteEmoji(0x1F509, "symbols", 106));
	emojis.add(new SpriteEmoji(0x1F50A, "symbols", 107));
	emojis.add(new SpriteEmoji(0x1F4E2, "symbols", 91));
	emojis.add(new SpriteEmoji(0x1F4E3, "symbols", 92));
	emojis.add(new SpriteEmoji(0x1F4EF, "objects", 80));
	emojis.add(new SpriteEmoji(0x1F514, "symbols", 108));
	emojis.add(new SpriteEmoji(0x1F3BC, "activity", 23));
	emojis.add(new SpriteEmoji(0x1F3B5, "symbols", 63));
	emojis.add(new SpriteEmoji(0x1F3B6, "symbols", 64));
	emojis.add(new SpriteEmoji(new int[]{0x1F399, 0xFE0F}, "objects", 10));
	emojis.add(new SpriteEmoji(new int[]{0x1F39A, 0xFE0F}, "objects", 11));
	emojis.add(new SpriteEmoji(new int[]{0x1F39B, 0xFE0F}, "objects", 12));
	emojis.add(new SpriteEmoji(0x1F3A4, "activity", 5));
	emojis.add(new SpriteEmoji(0x1F3A7, "activity", 6));
	emojis.add(new SpriteEmoji(0x1F4FB, "objects", 88));
	emojis.add(new SpriteEmoji(0x1F3B7, "activity", 18));
	emojis.add(new SpriteEmoji(0x1F3B8, "activity", 19));
	emojis.add(new SpriteEmoji(0x1F3B9, "activity", 20));
	emojis.add(new SpriteEmoji(0x1F3BA, "activity", 21));
	emojis.add(new SpriteEmoji(0x1F3BB, "activity", 22));
	emojis.add(new SpriteEmoji(0x1F941, "activity", 84));
	// Code points with four hex digits are passed as a plain int, in the same way as the
	// five-digit values above.
	emojis.add(new SpriteEmoji(0x231A, "objects", 202));
	emojis.add(new SpriteEmoji(0x23F0, "objects", 205));
	emojis.add(new SpriteEmoji(new int[]{0x23F1, 0xFE0F}, "objects", 206));
	emojis.add(new SpriteEmoji(new int[]{0x23F2, 0xFE0F}, "objects", 207));
	emojis.add(new SpriteEmoji(new int[]{0x1F570, 0xFE0F}, "objects", 113));
	emojis.add(new SpriteEmoji(0x1F4F1, "objects", 82));
	emojis.add(new SpriteEmoji(0x1F4F2, "objects", 83));
	emojis.add(new SpriteEmoji(new int[]{0x260E, 0xFE0F}, "objects", 209));
	emojis.add(new SpriteEmoji(0x1F4DE, "objects", 65));
	emojis.add(new SpriteEmoji(0x1F4DF, "objects", 66));
	emojis.add(new SpriteEmoji(0x1F4E0, "objects", 67));
	emojis.add(new SpriteEmoji(0x1F50B, "objects", 92));
	emojis.add(new SpriteEmoji(0x1F50C, "objects", 93));
	emojis.add(new SpriteEmoji(0x1F4BB, "objects", 32));
	emojis.add(new SpriteEmoji(new int[]{0x1F5A5, 0xFE0F}, "objects", 121));
	emojis.add(new SpriteEmoji(new int[]{0x1F5A8, 0xFE0F}, "objects", 122));
	emojis.add(new SpriteEmoji(new int[]{0x2328, 0xFE0F}, "objects", 204));
	emojis.add(new SpriteEmoji(new int[]{0x1F5B1, 0xFE0F}, "objects", 123));
	emojis.add(new SpriteEmoji(new int[]{0x1F5B2, 0xFE0F}, "objects", 124));
	emojis.add(new SpriteEmoji(0x1F4BD, "objects", 33));
	emojis.add(new SpriteEmoji(0x1F4BE, "objects", 34));
	emojis.add(new SpriteEmoji(0x1F4BF, "objects", 35));
	emojis.add(new SpriteEmoji(0x1F4C0, "objects", 36));
	emojis.add(new SpriteEmoji(0x1F9EE, "objects", 160));
	emojis.add(new SpriteEmoji(0x1F3A5, "objects", 14));
	emojis.add(new SpriteEmoji(new int[]{0x1F39E, 0xFE0F}, "objects", 13));
	emojis.add(new SpriteEmoji(new int[]{0x1F4FD, 0xFE0F}, "objects", 90));
	emojis.add(new SpriteEmoji(0x1F3AC, "activity", 10));
	emojis.add(new SpriteEmoji(0x1F4FA, "objects", 87));
	emojis.add(new SpriteEmoji(0x1F4F7, "objects", 84));
	emojis.add(new SpriteEmoji(0x1F4F8, "objects", 85));
	emojis.add(new SpriteEmoji(0x1F4F9, "objects", 86));
	emojis.add(new SpriteEmoji(0x1F4FC, "objects", 89));
	emojis.add(new SpriteEmoji(0x1F50D, "objects", 94));
	emojis.add(new SpriteEmoji(0x1F50E, "objects", 95));
	emojis.add(new SpriteEmoji(0x1F52C, "objects", 109));
	emojis.add(new SpriteEmoji(0x1F52D, "objects", 110));
	emojis.add(new SpriteEmoji(0x1F4E1, "objects", 68));
	emojis.add(new SpriteEmoji(new int[]{0x1F56F, 0xFE0F}, "objects", 112));
	emojis.add(new SpriteEmoji(0x1F4A1, "objects", 23));
	emojis.add(new SpriteEmoji(0x1F526, "objects", 103));
	emojis.add(new SpriteEmoji(0x1F3EE, "objects", 15));
	emojis.add(new SpriteEmoji(0x1F4D4, "objects", 56));
	emojis.add(new SpriteEmoji(0x1F4D5, "objects", 57));
	emojis.add(new SpriteEmoji(0x1F4D6, "objects", 58));
	emojis.add(new SpriteEmoji(0x1F4D7, "objects", 59));
	emojis.add(new SpriteEmoji(0x1F4D8, "objects", 60));
	emojis.add(new SpriteEmoji(0x1F4D9, "objects", 61));
	emojis.add(new SpriteEmoji(0x1F4DA, "objects", 62));
	emojis.add(new SpriteEmoji(0x1F4D3, "objects", 55));
	emojis.add(new SpriteEmoji(0x1F4D2, "objects", 54));
	emojis.add(new SpriteEmoji(0x1F4C3, "objects", 39));
	emojis.add(new SpriteEmoji(0x1F4DC, "objects", 63));
	emojis.add(new SpriteEmoji(0x1F4C4, "objects", 40));
	emojis.add(new SpriteEmoji(0x1F4F0, "objects", 81));
	emojis.add(new SpriteEmoji(new int[]{0x1F5DE, 0xFE0F}, "objects", 134));
	emojis.add(new SpriteEmoji(0x1F4D1, "objects", 53));
	emojis.add(new SpriteEmoji(0x1F516, "objects", 101));
	emojis.add(new SpriteEmoji(new int[]{0x1F3F7, 0xFE0F}, "objects", 16));
	emojis.add(new SpriteEmoji(0x1F4B0, "objects", 25));
	emojis.add(new SpriteEmoji(0x1F4B4, "objects", 27));
	emojis.add(new SpriteEmoji(0x1F4B5, "objects", 28));
	emojis.add(new SpriteEmoji(0x1F4B6, "objects", 29));
	emojis.add(new SpriteEmoji(0x1F4B7, "objects", 30));
	emojis.add(new SpriteEmoji(0x1F4B8, "objects", 31));
	emojis.add(new SpriteEmoji(0x1F4B3, "objects", 26));
	emojis.add(new SpriteEmoji(0x1F9FE, "objects", 173));
	emojis.add(new SpriteEmoji(0x1F4B9, "symbols", 89));
	emojis.add(new SpriteEmoji(0x1F4B1, "symbols", 87));
	emojis.add(new SpriteEmoji(0x1F4B2, "symbols", 88));
	emojis.add(new SpriteEmoji(new int[]{0x2709, 0xFE0F}, "objects", 220));
	emojis.add(new SpriteEmoji(0x1F4E7, "objects", 72));
	emojis.add(new SpriteEmoji(0x1F4E8, "objects", 73));
	emojis.add(new SpriteEmoji(0x1F4E9, "objects", 74));
	emojis.add(new SpriteEmoji(0x1F4E4, "objects", 69));
	emojis.add(new SpriteEmoji(0x1F4E5, "objects", 70));
	emojis.add(new SpriteEmoji(0x1F4E6, "objects", 71));
	emojis.add(new SpriteEmoji(0x1F4EB, "objects", 76));
	emojis.add(new SpriteEmoji(0x1F4EA, "objects", 75));
	emojis.add(new SpriteEmoji(0x1F4EC, "objects", 77));
	emojis.add(new SpriteEmoji(0x1F4ED, "objects", 78));
	emojis.add(new SpriteEmoji(0x1F4EE, "objects", 79));
	emojis.add(new SpriteEmoji(new int[]{0x1F5F3, 0xFE0F}, "objects", 136));
	emojis.add(new SpriteEmoji(new int[]{0x270F, 0xFE0F}, "objects", 221));
	emojis.add(new SpriteEmoji(new int[]{0x2712, 0xFE0F}, "objects", 222));
	emojis.add(new SpriteEmoji(new int[]{0x1F58B, 0xFE0F}, "objects", 118));
	emojis.add(new SpriteEmoji(new int[]{0x1F58A, 0xFE0F}, "objects", 117));
	emojis.add(new SpriteEmoji(new int[]{0x1F58C, 0xFE0F}, "objects", 119));
	emojis.add(new SpriteEmoji(new int[]{0x1F58D, 0xFE0F}, "objects", 120));
	emojis.add(new SpriteEmoji(0x1F4DD, "objects", 64));
	emojis.add(new SpriteEmoji(0x1F4BC, "people", 187));
	emojis.add(new SpriteEmoji(0x1F9F6, "people", 450));
	emojis.add(new SpriteEmoji(0x1F4C1, "objects", 37));
	emojis.add(new SpriteEmoji(0x1F4C2, "objects", 38));
	emojis.add(new SpriteEmoji(new int[]{0x1F5C2, 0xFE0F}, "objects", 126));
	emojis.add(new SpriteEmoji(0x1F4C5, "objects", 41));
	emojis.add(new SpriteEmoji(0x1F4C6, "objects", 42));
	emojis.add(new SpriteEmoji(new int[]{0x1F5D2, 0xFE0F}, "objects", 130));
	emojis.add(new SpriteEmoji(new int[]{0x1F5D3, 0xFE0F}, "objects", 131));
	emojis.add(new SpriteEmoji(0x1F4C7, "objects", 43));
	emojis.add(new SpriteEmoji(0x1F4C8, "objects", 44));
	emojis.add(new SpriteEmoji(0x1F4C9, "objects", 45));
	emojis.add(new SpriteEmoji(0x1F4CA, "objects", 46));
	emojis.add(new SpriteEmoji(0x1F4CB, "objects", 47));
	emojis.add(new SpriteEmoji(0x1F4CC, "objects", 48));
	emojis.add(new SpriteEmoji(0x1F4CD, "objects", 49));
	emojis.add(new SpriteEmoji(0x1F4CE, "objects", 50));
	emojis.add(new SpriteEmoji(new int[]{0x1F587, 0xFE0F}, "objects", 116));
	emojis.add(new SpriteEmoji(0x1F4CF, "objects", 51));
	emojis.add(new SpriteEmoji(0x1F4D0, "objects", 52));
	emojis.add(new SpriteEmoji(new int[]{0x2702, 0xFE0F}, "objects", 219));
	emojis.add(new SpriteEmoji(new int[]{0x1F5C3, 0xFE0F}, "objects", 127));
	emojis.add(new SpriteEmoji(new int[]{0x1F5C4, 0xFE0F}, "objects", 128));
	emojis.add(new SpriteEmoji(new int[]{0x1F5D1, 0xFE0F}, "objects", 129));
	emojis.add(new SpriteEmoji(0x1F512, "objects", 99));
	emojis.add(new SpriteEmoji(0x1F513, "objects", 100));
	emojis.add(new SpriteEmoji(0x1F50F, "objects", 96));
	emojis.add(new SpriteEmoji(0x1F510, "objects", 97));
	emojis.add(new SpriteEmoji(0x1F511, "objects", 98));
	emojis.add(new SpriteEmoji(new int[]{0x1F5DD, 0xFE0F}, "objects", 133));
	emojis.add(new SpriteEmoji(0x1F528, "objects", 105));
	emojis.add(new SpriteEmoji(new int[]{0x26CF, 0xFE0F}, "objects", 217));
	emojis.add(new SpriteEmoji(new int[]{0x2692, 0xFE0F}, "objects", 210));
	emojis.add(new SpriteEmoji(new int[]{0x1F6E0, 0xFE0F}, "objects", 150));
	emojis.add(new SpriteEmoji(new int[]{0x1F5E1, 0xFE0F}, "objects", 135));
	emojis.add(new SpriteEmoji(new int[]{0x2694, 0xFE0F}, "objects", 211));
	emojis.add(new SpriteEmoji(0x1F4A3, "objects", 24));
	emojis.add(new SpriteEmoji(0x1F52B, "objects", 108));
	emojis.add(new SpriteEmoji(0x1F3F9, "activity", 53));
	emojis.add(new SpriteEmoji(new int[]{0x1F6E1, 0xFE0F}, "objects", 151));
	emojis.add(new SpriteEmoji(0x1F527, "objects", 104));
	emojis.add(new SpriteEmoji(0x1F529, "objects", 106));
	emojis.add(new SpriteEmoji(new int[]{0x2699, 0xFE0F}, "objects", 214));
	emojis.add(new SpriteEmoji(new int[]{0x1F5DC, 0xFE0F}, "objects", 132));
	emojis.add(new SpriteEmoji(new int[]{0x2697, 0xFE0F}, "objects", 213));
	emojis.add(new SpriteEmoji(new int[]{0x2696, 0xFE0F}, "objects", 212));
	emojis.add(new SpriteEmoji(0x1F517, "objects", 102));
	emojis.add(new SpriteEmoji(new int[]{0x26D3, 0xFE0F}, "objects", 218));
	emojis.add(new SpriteEmoji(0x1F9F0, "objects", 162));
	emojis.add(new SpriteEmoji(0x1F9F2, "objects", 164));
	emojis.add(new SpriteEmoji(0x1F489, "objects", 19));
	emojis.add(new SpriteEmoji(0x1F9EA, "objects", 156));
	emojis.add(new SpriteEmoji(0x1F9EB, "objects", 157));
	emojis.add(new SpriteEmoji(0x1F9EC, "objects", 158));
	emojis.add(new SpriteEmoji(0x1F9EF, "objects", 161));
	emojis.add(new SpriteEmoji(0x1F48A, "objects", 20));
	emojis.add(new SpriteEmoji(0x1F6AC, "objects", 138));
	emojis.add(new SpriteEmoji(new int[]{0x26B0, 0xFE0F}, "objects", 215));
	emojis.add(new SpriteEmoji(new int[]{0x26B1, 0xFE0F}, "objects", 216));
	// This is the only "travel" label in the list. It still sits in add order among the "objects"
	// entries around it.
	emojis.add(new SpriteEmoji(0x1F5FF, "travel", 56));
	emojis.add(new SpriteEmoji(new int[]{0x1F6E2, 0xFE0F}, "objects", 152));
	emojis.add(new SpriteEmoji(0x1F52E, "objects", 111));
	emojis.add(new SpriteEmoji(0x1F9FF, "objects", 174));
	// From this entry to the end of the list, every entry carries the "objects" label.
	emojis.add(new SpriteEmoji(0x1FAA0, "objects", 192));
	emojis.add(new SpriteEmoji(0x1F6B0, "objects", 139));
	emojis.add(new SpriteEmoji(0x1FAA3, "objects", 193));
	emojis.add(new SpriteEmoji(0x1FAA4, "objects", 194));
	emojis.add(new SpriteEmoji(0x1FAA5, "objects", 195));
	emojis.add(new SpriteEmoji(0x1FAA6, "objects", 196));
	emojis.add(new SpriteEmoji(0x1FAA7, "objects", 197));
	emojis.add(new SpriteEmoji(0x1FAA9, "objects", 198));
	emojis.add(new SpriteEmoji(0x1FAAA, "objects", 199));
	emojis.add(new SpriteEmoji(0x1FAAB, "objects", 200));
	emojis.add(new SpriteEmoji(0x1FAAC, "objects", 201));
	emojis.add(new SpriteEmoji(0x1F6D2, "objects", 149));
	emojis.add(new SpriteEmoji(0x1F9F8, "objects", 167));
	emojis.add(new SpriteEmoji(new int[]{0x1F573, 0xFE0F}, "objects", 114));
	emojis.add(new SpriteEmoji(0x1FA79, "objects", 176));
	emojis.add(new SpriteEmoji(0x1FA7A, "objects", 177));
	emojis.add(new SpriteEmoji(0x1FA7B, "objects", 178));
	emojis.add(new SpriteEmoji(0x1FA84, "objects", 179));
	emojis.add(new SpriteEmoji(0x1FA85, "objects", 180));
	emojis.add(new SpriteEmoji(0x1FA86, "objects", 181));
	emojis.add(new SpriteEmoji(0x1FA91, "objects", 182));
	emojis.add(new SpriteEmoji(0x1FA92, "objects", 183));
	emojis.add(new SpriteEmoji(0x1FA93, "objects", 184));
	emojis.add(new SpriteEmoji(0x1FA94, "objects", 185));
	emojis.add(new SpriteEmoji(0x1FA99, "objects", 186));
	emojis.add(new SpriteEmoji(0x1FA9A, "objects", 187));
	emojis.add(new SpriteEmoji(0x1FA9B, "objects", 188));
	emojis.add(new SpriteEmoji(0x1FA9C, "objects", 189));
	emojis.add(new SpriteEmoji(0x1FA9E, "objects", 190));
	// This is the last entry. After it, the list holds one element per add call above, so its size
	// equals the number of add lines in this constructor.
	emojis.add(new SpriteEmoji(0x1FA9F, "objects", 191));
    }

    /**
     * This is the EmojiCategory method the library uses to read the category's entries. Its result
     * reflects the shared list as it stands at the moment of the call.
     */
    @Override
    public SpriteEmoji[] getEmojis() {
        // Passing a zero-length SpriteEmoji array makes toArray allocate a new array of exactly
        // the list's size with runtime type SpriteEmoji[], so the cast succeeds. Each call returns
        // a fresh array, and writing into it does not change the shared list. If no provider has
        // been constructed yet, the result is an empty array, not null.
        return (SpriteEmoji[]) emojis.toArray(new SpriteEmoji[0]);
    }

    @Override
    public int getIcon() {
        // Returns the int held in the static field EmojiResources.icon at the time of the call. It
        // is neither checked nor cached here.
        return EmojiResources.icon;
    }

    @Override
    public int getCategoryName() {
        // Always returns the objects string resource, whatever per-entry labels such as "people",
        // "symbols" or "activity" appear in the list.
        return R.string.emoji_category_objects;
    }
}
