package app.dao.mixeddb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Single;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PreviewEntry;

import java.util.List;

/**
 * Stores link previews per thread.
 */
public interface PreviewEntryDao {

    /** Inserts a new, or replaces the link preview. */
    void insert(@NonNull PreviewEntry previewEntry);

    /** Fetches all the preview IDs (in the database) corresponding to the given <object>threadId</object>. */
    Single<List<String>> getIdsByThreadId(long threadId);


    /**
     * Fetches every preview for the thread, including entries flagged as deleted.
     */
    Single<List<PreviewEntry>> getByThreadId(long threadId);

    /** Deletes the link preview with the given <object>id</object>. */
    Single<Integer> deleteById(@Nullable String id);

    /** Deletes all the link previews corresponding to the given <object>threadId</object>. */
    Single<Integer> deleteByThreadId(long threadId);
}
