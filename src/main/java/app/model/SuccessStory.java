package app.model;

/**
 * Holds one story's title, description, image URL and date, all Strings read through getters;
 * there are no setters, so values are fixed once built. The constructor takes the image before the
 * date, and since both are Strings, swapped arguments still compile.
 */
public class SuccessStory {
    private String title;
    private String description;
    private String date;
    private String imageUrl;

    public SuccessStory(int pk, String title, String description, String image, String date) {
        this.title = title;
        this.description = description;
        this.imageUrl = image;
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

}
