// Stand-in for AndroidTagView (fork with co.lujun.androidtagview.Tag): a tag's text, text
// colour and whether it may be removed (clicked away) from its container.
package co.lujun.androidtagview;

public class Tag {

    private final String text;
    private final int color;
    private final boolean removable;

    public Tag(String text, int color, boolean removable) {
        this.text = text;
        this.color = color;
        this.removable = removable;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean isRemovable() {
        return removable;
    }
}
