package announcements;

import java.io.Serializable;

/**
 * An announcement shown to the user: its title and its text.
 */
public final class AnnouncementData implements Serializable {
    private final String title;
    private final String description;

    public AnnouncementData(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
