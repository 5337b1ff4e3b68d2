/*
 * Holds one result item as passed to its constructor; only the name can change afterwards, through
 * setName. Source and Link nest the link's URL two levels deep, so reading it goes
 * getSource().getLink().getUrl().
 */
package results;

import java.util.List;

/**
 * One item of a result: its label and description, its values and the source it links to.
 */
public final class ResultItem {
    /**
     * Not set by the constructor, so getName returns null until setName is called.
     */
    private String name;
    private final String label;
    private final String description;
    private final List<String> values;
    private final Source source;

    public ResultItem(String label, String description, List<String> values, Source source) {
        this.label = label;
        this.description = description;
        this.values = values;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the list passed in, not a copy, so callers share it with whoever built the item.
     */
    public List<String> getValues() {
        return values;
    }

    public Source getSource() {
        return source;
    }

    public static final class Source {
        private final Link link;

        public Source(Link link) {
            this.link = link;
        }

        public Link getLink() {
            return link;
        }
    }

    public static final class Link {
        private final String url;

        public Link(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
