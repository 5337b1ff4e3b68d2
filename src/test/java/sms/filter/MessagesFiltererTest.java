package sms.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.messaging.AppServices;

import com.prirara.chat.sms.AndroidApplication;

import host.AppHost;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesFiltererTest {

    @Test
    public void aMessageGoesToTheServerUnlessItsScriptWordListsShortFormsOrCodesSayOtherwise() {
        // built as the launch worker builds it, with the graph's Retrofit
        AppServices.getInstance().initApiClient(AppHost.app(),
                ((AndroidApplication) AppHost.app()).getAppComponent().retrofit());
        MessagesFilterer filter = AppServices.getInstance().getApiClient();

        assertFalse(filter.shouldSend("Привет, как дела?"));
        // the word lists match whole messages, whatever their case, punctuation or stretched letters
        assertTrue(filter.shouldSend("Want to grab LUNCH??"));
        assertFalse(filter.shouldSend("okkkk!"));
        // a single word goes, unless it is a link, a number, a time or a short form such as lol
        assertTrue(filter.shouldSend("pizza"));
        assertFalse(filter.shouldSend("lol"));
        // one-time codes and opt-out instructions stay, whatever their case
        assertFalse(filter.shouldSend("your code is 482913"));
        assertFalse(filter.shouldSend("reply stop to cancel"));
        assertFalse(filter.shouldSend("Your Code is 482913"));
        assertFalse(filter.shouldSend("Reply STOP to cancel"));
        // anything else is left to the classifier; without its model the message goes
        assertTrue(filter.shouldSend("the meeting moved to thursday afternoon"));
    }

    @Test
    public void aLongMessageWithManyStretchedLettersAndEllipsesIsDecidedAtOnce() {
        AppServices.getInstance().initApiClient(AppHost.app(),
                ((AndroidApplication) AppHost.app()).getAppComponent().retrofit());
        MessagesFilterer filter = AppServices.getInstance().getApiClient();

        long start = System.nanoTime();
        assertTrue(filter.shouldSend("sooo... i was thinking... maybe we could meet... or not... anyway... "
                + "call me... when you can... goodnight... tomorrow... bye... yesss... love you"));
        assertTrue((System.nanoTime() - start) / 1_000_000 < 3000);
    }

    @Test
    public void theClassifiersTokensAreTheLongestVocabularyPiecesOfEachWordAndPunctuation() {
        Map<String, Integer> vocab = new HashMap<>();
        for (String token : new String[]{"[UNK]", "play", "##ing", "un", "##aff", "##able", "!", "'", "t", "don"}) {
            vocab.put(token, vocab.size());
        }
        TokenIdMapper tokenizer = new TokenIdMapper(vocab);
        assertEquals(Arrays.asList("don", "'", "t", "play", "##ing", "un", "##aff", "##able", "!", "[UNK]"),
                tokenizer.tokenize("don't playing\tunaffable!  zzz"));
        assertEquals(Arrays.asList(1, 2, null), tokenizer.toIds(Arrays.asList("play", "##ing", "zzz")));
    }
}
