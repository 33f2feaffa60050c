// Stand-in for Facebook's like button: a plain View with a solid colour.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class LikeView extends View {
    public enum Style { STANDARD, BUTTON, BOX_COUNT }

    public enum AuxiliaryViewPosition { BOTTOM, INLINE, TOP }

    public enum HorizontalAlignment { CENTER, LEFT, RIGHT }

    public LikeView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(59, 89, 152));
    }

    /**
     * These setters ignore their argument here; the SDK's LikeView applies each one to its button.
     */
    public void setObjectId(String id) {
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
    }
}
