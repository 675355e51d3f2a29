package cn.m4399.operate.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.m4399.operate.support.app.AbsActivity;

/**
 * A page of an {@link AbsActivity} filling its container. prepare runs on create, and a page that
 * is not ready goes back; initViews runs once the layout is inflated.
 */
public abstract class AbsFullScreenFragment extends Fragment {
    protected View view;
    private boolean prepared;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected boolean prepare() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare() runs once. A false result goes back at once, and the view is never inflated.
        prepared = prepare();
        if (!prepared) {
            goBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An unprepared page returns no view, so initViews never runs on it.
        if (!prepared) {
            return null;
        }
        view = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return view;
    }

    /**
     * Returns true when the page has handled back itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * True when back on this page closes the activity instead of returning to the page before.
     */
    public boolean isDismissable() {
        return false;
    }

    /**
     * Called when the activity finishes on this page.
     */
    public void onExit() {
    }

    protected View findView(int id) {
        // Valid only after the layout is inflated; view is null before that and on an unprepared
        // page.
        return view.findViewById(id);
    }

    protected void setClickListener(int id, View.OnClickListener listener) {
        findView(id).setOnClickListener(listener);
    }

    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        ((AbsActivity) requireActivity()).navigateTo(fragment, addToBackStack);
    }

    /**
     * Returns to the page before, or closes the activity on the first page.
     */
    protected void goBack() {
        FragmentManager manager = getParentFragmentManager();
        // With an empty back stack, this is the first page, so the activity closes.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    protected void finish() {
        // Does nothing once the page is detached from its activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
