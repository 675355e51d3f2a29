/*
 * Base for row holders: inflate builds a view, lets the subclass set up its children, and tags the
 * view with this holder for later binding.
 */
package cn.m4399.operate;

import android.view.View;

public abstract class ItemHolder<M> {

    public View inflate(int layoutId) {
        View inflatedView = AppContext.inflate(layoutId);
        initView(inflatedView);
        inflatedView.setTag(this);
        return inflatedView;
    }

    protected abstract void initView(View view);

    protected abstract void bind(int position, M model);

}
