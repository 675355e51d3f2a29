package cn.m4399.operate.support.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * Binds a navigation bar (layout m4399_ope_support_navigation_bar) found under root: the back
 * button m4399_nav_return, the title m4399_nav_title and the tools container m4399_nav_tools.
 */
public class NavigationBar {
    /**
     * The bar's own view. Every lookup below searches under it, so each named id must exist there
     * or the call fails on a null view.
     */
    private final View root;

    public NavigationBar(View root) {
        this.root = root;
    }

    public NavigationBar setTitle(CharSequence title) {
        ((TextView) root.findViewById(ResourceHelper.id("m4399_nav_title"))).setText(title);
        return this;
    }

    /**
     * title is a string resource id. A null Integer fails on unboxing.
     */
    public NavigationBar setTitle(Integer title) {
        return setTitle(root.getContext().getText(title));
    }

    public NavigationBar setBackListener(View.OnClickListener listener) {
        root.findViewById(ResourceHelper.id("m4399_nav_return")).setOnClickListener(listener);
        return this;
    }

    /**
     * Adds the tools layout to the bar and binds each tool to its view in it.
     */
    public NavigationBar addTools(int layout, Tool... tools) {
        View toolsView = inflateTools(layout);
        for (Tool tool : tools) {
            // Each tool's id is looked up only in the layout just inflated, not in the rest of the
            // bar.
            toolsView.findViewById(tool.viewId).setOnClickListener(tool.listener);
        }
        return this;
    }

    /**
     * Adds a layout that is one tool as a whole.
     */
    public NavigationBar addTools(int layout, View.OnClickListener listener) {
        inflateTools(layout).setOnClickListener(listener);
        return this;
    }

    private View inflateTools(int layout) {
        ViewGroup container = root.findViewById(ResourceHelper.id("m4399_nav_tools"));
        // Inflated against the container but not attached, so its layout params fit the container.
        // It is added on the next line, and each call appends one more layout.
        View tools = LayoutInflater.from(root.getContext()).inflate(layout, container, false);
        container.addView(tools);
        return tools;
    }

    public static class Tool {
        final int viewId;
        final View.OnClickListener listener;

        public Tool(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }
}
