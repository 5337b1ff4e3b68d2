/*
 * Describes one sticker pack built from a JSON object with optional "pack" and "name" fields. The
 * pack id selects a tab icon resource. The name is resolved to a file under the app's private
 * "stickers" directory and kept only when that file exists. Sorting puts packs with a file before
 * those without, and equality uses the file path when present, otherwise the pack id.
 */
package app.chat.thread;

import android.content.Context;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.R;

import java.io.File;

public class StickerPack implements Comparable<StickerPack>{
    String filePath;
    int resourceId;
    String packId;

    public StickerPack(Context context,JsonObject obj){
        // The pack id is read first because resolvePath builds the path from it; without "pack"
        // the path contains the segment "null".
        if(obj.has("pack"))
            packId = obj.get("pack").getAsString();
        if(obj.has("name")) {
            String path = resolvePath(context,obj.get("name").getAsString());
            // Without "name", or with no file on disk, filePath stays null, so the pack sorts
            // after those with files.
            if(new File(path).exists())
                filePath = path;
            else
                filePath = null;
        }
        assignResourceId();
    }

    /**
     * Unknown or missing pack ids leave resourceId at 0, the int default.
     */
    private void assignResourceId() {
        if(packId!=null)
            switch (packId){
            case "sweet_sassy":
                resourceId = R.drawable.ic_sweet_sassy_tab;
                break;
            case "halloween":
                resourceId = R.drawable.ic_halloween_tab;
                break;
            case "winter_joy":
                resourceId = R.drawable.ic_winter_joy_tab;
                break;
            case "animated_emojis":
                resourceId = R.drawable.ic_animated_emojis_tab;
                break;
            case "spring_fling":
                resourceId = R.drawable.ic_spring_fling_tab;
                break;
            case "avocado":
                resourceId = R.drawable.ic_avocado_tab;
                break;
            case "peach_life":
                resourceId = R.drawable.ic_peach_life_tab;
                break;
            case "unicorn":
                resourceId = R.drawable.ic_unicorn_tab;
                break;
            case "summer_fun":
                resourceId = R.drawable.ic_summer_fun_tab;
                break;
            case "eggplant":
                resourceId = R.drawable.ic_eggplant_tab;
                break;
            case "smiley_guy":
                resourceId = R.drawable.ic_smileyguy_tab;
                break;
        }
    }

    // Packs with a file on disk sort before packs without one.
    public int compareByPath(StickerPack pack) {
        if(pack.filePath == null && filePath != null)
            return -1;
        if(pack.filePath !=null && filePath == null)
            return 1;
        // Two packs that both have, or both lack, a file compare equal, so their relative order is
        // left to the sort.
        return 0;
    }

    public String getPackId() {
        return packId;
    }

    @Override
    public int compareTo(StickerPack pack) {
        return compareByPath(pack);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof StickerPack) {
            StickerPack pack = (StickerPack) o;
            // Without a file, the pack ids decide, and two null ids count as equal; with a file,
            // only the paths are compared.
            if(filePath == null)
                return packId == null ? pack.packId == null : packId.equals(pack.packId);
            else
                return filePath.equals(pack.filePath);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return packId == null ? 0 : packId.hashCode();
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String resolvePath(Context context, String file){
        // getDir creates the private directory if needed. Pack "halloween" with name "a.png" gives
        // that directory, then /halloween/a.png.
        return context.getDir("stickers", Context.MODE_PRIVATE).getAbsolutePath()+
                File.separator+packId+ File.separator+file;
    }


    public boolean isAnimated() {
        // Only the "animated_emojis" pack is animated; a null id gives false.
        return "animated_emojis".equals(packId);
    }
}
