/*
 * Holds one termination incident: its metadata and id, a stage starting at 1, a session id, a
 * payload path, attachments, and an incident state that can be saved to a file and loaded back
 * through its Uri. The interface methods return the fixed type and the metadata, build a File from
 * the type name and id, and pass attachment calls to an S8.b_2 instance. Factory builds instances
 * in two ways: with a caller-supplied populator, or from a context, session id, state and File.
 */
package termination;

import Ib.e_2;

import T8.l_2;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.net.Uri;

import com.instabug.library.model.State;

import e9.b_2;

import java.io.File;
import java.util.List;
import java.util.Objects;

import yb.g_2;

/**
 * The class represents data for a termination incident.
 */
public final class Termination implements e9.a_2, S8.a_2 {
    private String payloadPath;
    /* Backing field for the termination incident state */
    private State incidentState;
    /* Uri of the saved termination incident state file, if any */
    private Uri stateUri;
    private String sessionId;
    /**
     * Together with id, the only field read by equals, hashCode and toString.
     */
    private final b_2 metadata;
    private final long id;
    private final S8.b_2 attachments;
    /**
     * Starts at 1; only setStage changes it.
     */
    private int stage;
    /**
     * Set once in the constructor to the Termination constant, which a() returns.
     */
    private final e9.a_2.a_3 type;

    public Termination(b_2 metadata, long id) {
        this.metadata = metadata;
        this.id = id;
        attachments = new S8.b_2();
        stage = 1;
        type = e9.a_2.a_3.Termination;
    }

    @Override
    public e9.a_2.a_3 a() {
        return type;
    }

    /**
     * Drops only the loaded state; stateUri is kept, so populateState can load it again.
     */
    public final void clearState() {
        incidentState = null;
    }

    @Override
    public File c(Context ctx) {
        // Built from the enum name of the type and the id written as a string.
        return l_2.c(ctx, a().name(), String.valueOf(id));
    }

    @Override
    public void d(Uri uri, Yb.b_2.b_3 attachmentType, boolean keepExistingFiles) {
        attachments.d(uri, attachmentType, keepExistingFiles);
    }

    public final void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Stage, session id, payload path and state don't affect equality, so two terminations with
     * the same metadata and id are equal even at different stages.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Termination)) {
            return false;
        }
        Termination other = (Termination) o;
        if (!Objects.equals(metadata, other.metadata)) {
            return false;
        }
        return id == other.id;
    }

    @Override
    public b_2 f() {
        return metadata;
    }

    @Override
    public void g(List attachmentList) {
        attachments.g(attachmentList);
    }

    @Override
    public List h() {
        return attachments.h();
    }

    @Override
    public int hashCode() {
        return metadata.hashCode() * 31 + Long.hashCode(id);
    }

    /**
     * Loads from whatever stateUri holds at call time, so setStateUri must run first for the state
     * to come from a saved file.
     */
    public final void populateState(Context context) {
        incidentState = State.y0(context, stateUri);
    }

    public final void setStateUri(Uri stateUri) {
        this.stateUri = stateUri;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final long getId() {
        return id;
    }

    public final void setPayloadPath(String payloadPath) {
        this.payloadPath = payloadPath;
    }

    public final int getStage() {
        return stage;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final State getIncidentState() {
        return incidentState;
    }

    public final Uri getStateUri() {
        return stateUri;
    }

    public final String getPayloadPath() {
        return payloadPath;
    }

    @Override
    public String toString() {
        return "Termination(metadata=" + metadata + ", id=" + id + ")";
    }

    /**
     * Stateless singleton; the private constructor makes INSTANCE the only instance.
     */
    public static final class Factory {
        public static final Factory INSTANCE = new Factory();

        private Factory() {}

        /**
         * Saves the state to a file and returns the URI of the saved file
         */
        private final Uri saveStateFile(State state, Context context, File logsDirectory) {
            File stateFile = l_2.d(logsDirectory, "app_termination_state");
            // The Uri returned here is what EVENT_TYPE stores as the termination's stateUri.
            return g_2.E(context).F(new e_2(stateFile, state.b())).a();
        }

        /**
         * Adds the visual user steps found for the termination in the given directory, if any
         */
        private final void restoreAttachments(Termination termination, Context context, File attachmentsDirectory) {
            // The lookup uses the termination's own File from c(context). The pair holds a
            // visual-user-steps path, which may be null, and a flag that is passed on as
            // keepExistingFiles.
            Pair result = l_2.e(context, String.valueOf(termination.getId()), termination.c(context), attachmentsDirectory);
            String visualUserSteps = (String) result.getFirst();
            boolean keepExistingFiles = (Boolean) result.getSecond();
            // With no path, nothing is attached and the flag goes unused.
            if (visualUserSteps != null) {
                termination.d(Uri.parse(visualUserSteps), Yb.b_2.b_3.VISUAL_USER_STEPS, keepExistingFiles);
            }
        }

        /**
         * Creates a new {@link Termination} with the given metadata and a populator used
         * to fill in the created {@link Termination}
         */
        public final Termination REQUEST_TYPE_CRASH(long id, b_2 metadata, Function1 populator) {
            Termination termination = new Termination(metadata, id);
            // The populator runs on the new instance before it is returned, so it can set the
            // stage, session id, state Uri and other fields; its return value is discarded.
            populator.invoke(termination);
            return termination;
        }

        /** Same as the full variant, using the default metadata */
        public final Termination EVENT_TYPE(Context context, long id, String sessionId, State state, File file) {
            return EVENT_TYPE(context, id, sessionId, state, file, b_2.a_2.c(null, 1, null));
        }

        public final Termination EVENT_TYPE(Context context, long id, String sessionId, State state, File file,
                b_2 metadata) {
            // The instance is created first because both following steps need its c(context) File.
            Termination termination = new Termination(metadata, id);
            // Without a context or a state, stateUri stays null and nothing is saved.
            // incidentState is not set here, so populateState must be called later to load it.
            termination.setStateUri(
                    context != null && state != null ? INSTANCE.saveStateFile(state, context, termination.c(context)) : null);
            // Attachments are restored only when both file and context are given.
            if (file != null && context != null) {
                INSTANCE.restoreAttachments(termination, context, file);
            }
            // Stored as given, including null.
            termination.setSessionId(sessionId);
            return termination;
        }
    }
}
