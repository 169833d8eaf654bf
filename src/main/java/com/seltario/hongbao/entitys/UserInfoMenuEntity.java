/*
 * Pairs a text description with a Drawable icon. The fields are public and also wrapped by
 * accessors, and both paths reach the same storage.
 */
package com.seltario.hongbao.entitys;

import android.graphics.drawable.Drawable;

public class UserInfoMenuEntity {

    public String desc;
    public Drawable mDrawable;

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
