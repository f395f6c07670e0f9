// Small stand-in for the ActionBar-PullToRefresh library, with only the members its callers use.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        // The activity is ignored; the library uses it to place the refresh header in the action
        // bar.
        return new SetupWizard();
    }

    public static class SetupWizard {
        private OnRefreshListener listener;
        private Options options = new Options();

        /** The layout's child is always the one pulled. */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.listener = listener;
            layout.options = options;
        }
    }
}
