// Stand-in for the watch's complication library: the data a provider sends to the watch face.
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {
    public static final int TYPE_LARGE_IMAGE = 8;

    private final Icon largeImage;
    private final PendingIntent tapAction;

    private ComplicationData(Builder builder) {
        largeImage = builder.largeImage;
        tapAction = builder.tapAction;
    }

    public Icon getLargeImage() {
        return largeImage;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    public static class Builder {
        private Icon largeImage;
        private PendingIntent tapAction;

        /** The stand-in watch face shows large images alone, so the type is not kept. */
        public Builder(int type) {
        }

        public Builder setLargeImage(Icon largeImage) {
            this.largeImage = largeImage;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            this.tapAction = tapAction;
            return this;
        }

        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
