/*
 * Holds a tab title's text, text color, text size and background color, set through TitleBuilder
 * and read back by getters on the wrapped builder.
 */
package tabbar;

public class Title {
    public static class TitleBuilder {
        private int backgroundColor;
        private int textColor;
        private int textSize;
        private String text;

        public TitleBuilder() {
            backgroundColor = 0xFFFF4081;
            textColor = 0xFF757575;
            textSize = 16;
            // Text starts as an empty string, so getText on a default title is non-null.
            text = "";
        }

        public TitleBuilder setText(String text) {
            // Returning the builder lets calls chain into build.
            this.text = text;
            return this;
        }

        public Title build() {
            return new Title(this);
        }
    }

    public int getTextColor() {
        return params.textColor;
    }

    public int getBackgroundColor() {
        return params.backgroundColor;
    }

    public String getText() {
        return params.text;
    }

    public int getTextSize() {
        return params.textSize;
    }

    private TitleBuilder params;

    private Title(TitleBuilder params) {
        this.params = params;
    }
}
