// Small stand-in for the ActionBar-PullToRefresh library, with only the members its callers use.
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {
    /** The share of the layout's height that a pull must pass. */
    float scrollDistance = 0.5f;

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final Options options = new Options();

        public Builder scrollDistance(float scrollDistance) {
            options.scrollDistance = scrollDistance;
            return this;
        }

        public Options build() {
            return options;
        }
    }
}
