/*
 * Declares access to RcsGroup rows by thread id: a Completable insert, a synchronous list lookup,
 * and a delete returning a Single of Integer.
 */
package app.dao.mixeddb;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RcsGroup;

import java.util.List;

public interface RcsGroupDao {

    @NonNull
    Completable insert(@NonNull RcsGroup rcsGroup);

    @NonNull
    List<RcsGroup> getByThreadId(long threadId);

    @NonNull
    Single<Integer> deleteByThreadId(long threadId);
}
