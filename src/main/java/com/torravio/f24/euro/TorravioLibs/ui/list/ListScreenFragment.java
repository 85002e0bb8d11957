/*
 * Base list fragment for a tabbed screen that switches between a progress bar, an error message
 * with a retry button, and the list, as the adapter's dispatcher calls onShowLoading, onShowError
 * and onShowContent. setAdapter stores the adapter, which is attached to the list only on the next
 * onShowContent. While toasts are enabled, two toast views point toward the selected row when it
 * is out of view. A scroll listener updates them and also slides an optional header as the first
 * row scrolls. Subclasses must set rootView, and the layouts used by showLoadingLayout, before the
 * methods that read them.
 */
package com.torravio.f24.euro.TorravioLibs.ui.list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContentListener;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;

/**
 * Convenience class to aid in rendering several common elements of
 * ListView-based screens.
 */
public abstract class ListScreenFragment extends ListFragment
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, TabContent, TabContentListener {
    /**
     * Negative marker values, all below any real list index, which starts at 0.
     */
    public static int UNSET_POSITION = -1000;
    public static int SENTINEL_NO_SELECTION = -2;
    public static int SENTINEL_HIDDEN = -3;
    public static int SENTINEL_EMPTY = -4;
    public static int SENTINEL_GO_BACK = -5;
    public static int SENTINEL_REFRESH = -6;

    public View rootView;
    public RelativeLayout topToast;
    public RelativeLayout bottomToast;
    public View headerView;
    public boolean dirty = false;
    /**
     * Set and cleared by tab selection; isActive also requires this fragment's callback to be the
     * tab manager's current content.
     */
    public boolean resumed;
    RelativeLayout listLayout;
    LinearLayout loadingLayout;
    public TabContent callback = null;
    /**
     * Gates every toast show and hide; initToasts sets it and dismissToasts clears it.
     */
    boolean toastsEnabled = false;
    boolean adapterAttached = false;
    /**
     * First visible row seen at the last scroll-state change, used to set scrollingUp.
     */
    int lastFirstPosition = 0;
    boolean scrollingUp = false;
    DataListAdapter adapter = null;

    public void setCallback(TabContent holder) {
        this.callback = holder;
    }

    /**
     * A new adapter is attached to the list on the next onShowContent.
     */
    public void setAdapter(DataListAdapter adapter) {
        // Clearing the flag makes the next onShowContent call setListAdapter with this adapter.
        this.adapterAttached = false;
        this.adapter = adapter;
    }

    public boolean isActive() {
        return this.resumed && TabManager.peekInstance().getCurrentContent() == callback;
    }

    /**
     * Attaches the list listeners.
     *
     * @param savedState saved instance state
     */
    @Override
    public void onActivityCreated(Bundle savedState) {
        // Listeners are attached after super.onActivityCreated. attachListeners does nothing until rootView is
        // set.
        super.onActivityCreated(savedState);

        this.attachListeners();
    }

    public void showLoadingLayout() {
        // listLayout and loadingLayout are not assigned in this class, so a subclass must set them
        // before calling this.
        listLayout.setVisibility(ListView.GONE);
        loadingLayout.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Index of the row to scroll to; subclasses override it, and updateToasts compares the visible
     * range against it.
     */
    public int getSelectionIndex() {
        return 0;
    }

    public int getItemCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * Scrolls the list to the selection index and hides the toasts.
     */
    public void restoreSelection() {
        // getListView() returns the ListView. It may still be null here.
        if (this.getListView() != null && this.adapter != null) {
            int index = this.getSelectionIndex();
            this.getListView().setSelection(index);
            if (this.toastsEnabled) {
                this.hideToastViews();
            }
        }
    }

    //stub
    public void onScrollState(int state) {

    }

    public void updateHeader(AbsListView abv) {
        Integer offset = 0;

        // Once the first row has left the top, the header is shifted up by its full height;
        // otherwise it follows the first row, so a row top of -30 shifts it up by 30.
        if (Integer.valueOf(abv.getFirstVisiblePosition()) > 0) {
            offset = this.headerView.getHeight();
            this.headerView.setTranslationY(-offset);
        } else {
            offset = this.computeHeaderOffset(abv);
            this.headerView.setTranslationY(-offset);
        }
    }

    /**
     * @return How far the first item has scrolled past the top, or 0 when the
     * first visible item isn't the first one.
     */
    public int computeHeaderOffset(AbsListView abv) {
        int headerOffset = 0;
        View child = abv.getChildAt(0);

        if (child != null) {
            int position = abv.getFirstVisiblePosition();
            int top = child.getTop();

            if (position == 0) {
                headerOffset = -top;
            }
        }

        return headerOffset;
    }

    // ---------------------------------
    // Extra Convenience Methods, if any
    // ---------------------------------
    public void attachListeners() {
        // rootView stays null unless a subclass sets it, and then no listeners are attached.
        if (this.rootView != null) {
            this.getListView().setOnItemClickListener(this);
            this.getListView().setOnScrollListener(new ScrollListener());
        }
    }

    /**
     * rootView must contain toastOnTop and toastOnBottom; both start hidden and send their clicks
     * to onClick, which scrolls back to the selection.
     */
    public void initToasts(boolean state) {
        this.toastsEnabled = state;
        this.topToast = (RelativeLayout) rootView.findViewById(R.id.toastOnTop);
        this.topToast.setVisibility(View.GONE);
        this.topToast.setOnClickListener(this);
        this.bottomToast = (RelativeLayout) rootView.findViewById(R.id.toastOnBottom);
        this.bottomToast.setVisibility(View.GONE);
        this.bottomToast.setOnClickListener(this);
    }

    public void setToastTexts(String topText, String bottomText) {
        // Does nothing before initToasts, and a missing text view inside a toast is skipped.
        if (this.topToast != null && this.bottomToast != null) {
            TextView topTextView = (TextView) this.topToast.findViewById(R.id.toastOnTopText);
            TextView bottomTextView = (TextView) this.bottomToast.findViewById(R.id.toastOnBottomText);

            if (topTextView != null)
                topTextView.setText(topText);

            if (bottomTextView != null)
                bottomTextView.setText(bottomText);
        }
    }

    public void dismissToasts() {
        // Hiding must come before the flag is cleared, because hideToastViews does nothing once
        // toasts are disabled.
        if (this.toastsEnabled) {
            this.hideToastViews();
        }
        this.toastsEnabled = false;
    }

    public void hideToastViews() {
        if (this.toastsEnabled) {
            if (this.topToast != null) {
                this.topToast.setVisibility(View.GONE);
            }

            if (this.bottomToast != null) {
                this.bottomToast.setVisibility(View.GONE);
            }
        }
    }

    public void updateToasts() {
        if (this.toastsEnabled) {
            int bottomN = this.getListView().getLastVisiblePosition();
            int topN = this.getListView().getFirstVisiblePosition();
            int fullN = this.getItemCount();

            // The top toast shows only when the first visible position exceeds the item count. The
            // bottom toast shows when the last visible row is above the selection, for example
            // rows 10 to 20 visible with selection 40.
            if (topN > fullN) {
                this.topToast.setVisibility(View.VISIBLE);
                this.bottomToast.setVisibility(View.GONE);
            } else if (bottomN < this.getSelectionIndex()) {
                this.topToast.setVisibility(View.GONE);
                this.bottomToast.setVisibility(View.VISIBLE);
            } else {
                // When neither case holds, both toasts are hidden.
                this.hideToastViews();
            }
        }
    }

    // --------------------------------------------
    // TabHolderSupport methods, in case of hosting
    // --------------------------------------------
    @Override
    public void onEvent(Enum status) {

    }

    @Override
    public void onShowContent() {
        // The adapter must be set by now; after attaching, reloadItems(false) redraws the list
        // with its cached slots.
        if (!this.adapterAttached) {
            this.setListAdapter(this.adapter);
            this.adapterAttached = true;

            this.adapter.reloadItems(false);
        }

        // Undoes the hiding done by onShowError.
        this.getListView().setVisibility(View.VISIBLE);

        ProgressBar wheel = (ProgressBar) this.rootView.findViewById(R.id.progressBar);

        if (wheel != null) {
            wheel.setVisibility(View.GONE);
        }

        this.restoreSelection();
    }

    @Override
    public void onShowLoading() {
        // The list's visibility is left as it is; only the message view and the progress bar
        // change.
        RelativeLayout messageView = (RelativeLayout) this.rootView.findViewById(R.id.message);

        // Hide the message view
        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }

        ProgressBar pb = (ProgressBar) this.rootView.findViewById(R.id.progressBar);

        // Show the progress bar
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShowError(String message) {
        RelativeLayout errorView = (RelativeLayout) this.rootView.findViewById(R.id.message);

        // Show the error message with a retry action
        if (errorView != null) {
            TextView title = (TextView) errorView.findViewById(R.id.messageTitle);
            TextView desc = (TextView) errorView.findViewById(R.id.messageDesc);
            // The message view must contain messageTitle, messageDesc and messageAction; clicks on
            // the retry button reach the messageAction case in onClick.
            Button action = (Button) errorView.findViewById(R.id.messageAction);

            action.setOnClickListener(this);

            title.setText(R.string.error_title);
            desc.setText(message);
            action.setText(R.string.dialog_retry);
            errorView.setVisibility(View.VISIBLE);

            ProgressBar pb = (ProgressBar) this.rootView.findViewById(R.id.progressBar);

            if (pb != null) {
                pb.setVisibility(View.GONE);
            }

            // The list stays hidden until onShowContent shows it again.
            this.getListView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabReselected() {
        // stub
    }

    @Override
    public void onTabUnselected() {
        this.resumed = false;
    }

    @Override
    public void onTabSelected() {
        this.resumed = true;
    }

    @Override
    public void onHide() {
        if (this.adapter != null) {
            // Lets the adapter reset its state when the tab content is hidden.
            this.adapter.onReset();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Positions are forwarded only when a callback is set.
        if (this.callback != null) {
            this.callback.onPositionChanged(position);
        }
    }

    @Override
    public void onShow() {
    }

    // --------------------------------------------
    // View Listener/Callback methods for overriding
    // --------------------------------------------
    @Override
    public void onClick(View view) {
        // The adapter sees every click first, then the callback receives the clicked view's id as
        // a position, and then toasts and retry are handled.
        if (this.adapter != null) {
            this.adapter.onClick(view);
        }

        if (this.callback != null) {
            this.callback.onPositionChanged(view.getId());
        }

        switch (view.getId()) {

            case R.id.toastOnTop:
            case R.id.toastOnBottom:
                this.restoreSelection();
                break;
            case R.id.messageAction:
                // Needs a non-null adapter; the pending flag is cleared before the retry starts.
                this.adapter.retryPending = false;
                this.adapter.onRetry();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for move events stops the view's own touch handling of them; other
        // actions pass through.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    // -----------------
    // Scroll Management
    // -----------------
    class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView abv, int firstV, int visibleCount, int totalCount) {
            if (headerView != null) {
                // Called on every scroll frame, so the header tracks the list continuously.
                updateHeader(abv);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView abv, int scrollState) {
            AppHelper.logDebug("SCROLL:  Change " + Integer.valueOf(scrollState).toString());

            if (toastsEnabled) {
                ListView lv = getListView();

                // Only scroll events from this fragment's own list, matched by id, update the
                // toasts.
                if (abv.getId() == lv.getId()) {

                    int currentFirstPosition = lv.getFirstVisiblePosition();

                    // A larger first visible position means the list moved toward later rows, so
                    // scrollingUp becomes false; an equal position leaves it unchanged.
                    if (currentFirstPosition > lastFirstPosition) {
                        scrollingUp = false;
                    } else if (currentFirstPosition < lastFirstPosition) {
                        scrollingUp = true;
                    }
                    lastFirstPosition = currentFirstPosition;

                    updateToasts();
                }
            }
            // Subclasses get every state change here, whether or not toasts are enabled.
            onScrollState(scrollState);
        }
    }
}
