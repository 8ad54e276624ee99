/*
 * Stand-in for the image library's view (com.facebook.drawee.view.SimpleDraweeView): an ImageView
 * that shows what its controller names as far as ImageView can (a resource, a local Uri). It
 * fetches nothing from the network.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {

    private c_2.Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2.Controller getController() {
        return controller;
    }

    public void setController(c_2.Controller controller) {
        this.controller = controller;
        String scheme = controller.uri.getScheme();
        if ("res".equals(scheme)) {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
        } else if (!"http".equals(scheme) && !"https".equals(scheme)) {
            setImageURI(controller.uri);
        }
    }
}
