/*
 * Pushes result data to a ResultListener that is held through the inherited hostRef reference.
 * dispatchResult routes an item to notifySingleValue or notifyDualValues by how many values it
 * carries. onResultReceived sends the item's source URL as a message, or signals empty when there
 * is none, then renames the group's items. Each notifying method re-reads hostRef and does nothing
 * when the reference or the host it points to is gone.
 */
package app.reporting;

import results.ResultGroup;
import results.ResultItem;

import ui.base.Presenter;
import ui.base.WeakHostPresenter;

import java.lang.ref.Reference;
import java.util.ArrayList;

public class ResultNotifier extends WeakHostPresenter implements Presenter {

    public ResultNotifier(ResultListener hostLi) {
        super(hostLi);
    }

    /**
     * Sets each item's name to its first value. Items with null values keep their name, and a null
     * item list makes this a no-op.
     */
    private void resolveItemNames(ResultGroup wrapper) {
        if (wrapper.getItems() == null) return;
        for (ResultItem item : (ArrayList<ResultItem>) wrapper.getItems()) {
            if (item.getValues() != null) {
                item.setName((String) item.getValues().get(0));
            }

        }
    }

    /**
     * Null values dispatch nothing. Zero or one value goes to notifySingleValue, which itself
     * returns on zero. Two or more go to notifyDualValues. For example, ["5"] reaches
     * onSingleValue, while ["5","7","9"] reaches onDualValues with "5" and "7", and "9" is
     * ignored.
     */
    public void dispatchResult(ResultItem item) {
        if (item.getValues() == null) return;
        if (item.getValues().size() < 2) {
            notifySingleValue(item);
            return;
        }
        notifyDualValues(item);
    }

    public void notifySingleValue(ResultItem item) {

        String label = item.getLabel();
        String description = item.getDescription();
        if (item.getValues() == null || item.getValues().size() <= 0) return;
        String acuteValue = (String) item.getValues().get(0);
        Reference reference = this.hostRef;
        if (reference != null) {
            ResultListener host = (ResultListener) reference.get();
            // The host receives the label, the description and the first value, in that order.
            if (host != null) host.onSingleValue(label, description, acuteValue);
        }
    }

    /**
     * The URL branch is taken only when hasSourceUrl finds a non-empty URL. resolveItemNames runs
     * in both branches, after the host call, even when no host is left.
     */
    public void onResultReceived(ResultItem item, ResultGroup wrapper) {
        if (hasSourceUrl(item)) {
            Reference reference = this.hostRef;
            if (reference != null) {
                ResultListener host = (ResultListener) reference.get();
                if (host != null && item.getSource() != null && item.getSource().getLink() != null
                        && item.getSource().getLink().getUrl() != null) {
                    host.onMessage(item.getSource().getLink().getUrl());
                }
            }
        } else {
            Reference reference = this.hostRef;
            if (reference != null) {
                ResultListener host = (ResultListener) reference.get();
                if (host != null) host.onEmpty();
            }
        }
        resolveItemNames(wrapper);
    }

    public void notifyDualValues(ResultItem item) {
        String label = item.getLabel();
        String description = item.getDescription();

        if (item.getValues() == null || item.getValues().size() <= 1) return;

        String acute = (String) item.getValues().get(0);
        String chronic = (String) item.getValues().get(1);
        Reference reference = this.hostRef;
        if (reference != null) {
            ResultListener host = (ResultListener) reference.get();
            if (host != null) host.onDualValues(label, description, acute, chronic);
        }

    }

    /**
     * True only when the source, link and URL are all non-null and the URL is not empty.
     */
    boolean hasSourceUrl(ResultItem item) {
        return item.getSource() != null && item.getSource().getLink() != null && item.getSource().getLink().getUrl() != null && !item.getSource().getLink().getUrl().isEmpty();
    }


}
