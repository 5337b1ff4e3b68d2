package sms.filter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a vocabulary from the "bvb.txt" asset after copying it into the private "template"
 * directory. If the copy or the vocabulary read fails, vocabTokenizer stays null and every call
 * throws NullPointerException.
 */
public class BertTokenizer {

    private TokenIdMapper vocabTokenizer;

    public BertTokenizer(Context context) {
        try {
            File f = new File(context.getDir("template", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "bvb.txt");
            try (InputStream is = context.getAssets().open("bvb.txt");
                 OutputStream os = new FileOutputStream(f.getAbsolutePath())) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                is.close();
                os.close();
            }

            Map<String, Integer> vocab = loadVocab(f.getAbsolutePath());
            if (vocab != null) {
                this.vocabTokenizer = new TokenIdMapper(vocab);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line's zero-based line number becomes its id, so the third line gets id 2. Blank lines
     * still use up an id, and a repeated line keeps its last id. On a read error, null is
     * returned.
     */
    private Map<String, Integer> loadVocab(String dictFile) {//加载字典表
        Map<String, Integer> vocab = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dictFile)),
                    "UTF-8"))) {
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null) {
                vocab.put(line, index++);
            }
            reader.close();
        } catch (Exception e) {
            System.err.println("read errors :" + e);
            return null;
        }
        return vocab;
    }

    public List<Integer> encodeTokens(List<String> tokens) {
        return vocabTokenizer.toIds(tokens);
    }

    public List<String> tokenize(String text) {
        // Input is lower-cased first, so upper-case vocabulary entries never match.
        return vocabTokenizer.tokenize(text.toLowerCase());
    }
}
