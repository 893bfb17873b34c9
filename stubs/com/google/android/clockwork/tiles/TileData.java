// Stand-in for the watch's tile library: the content a tile provider sends to the watch.
package com.google.android.clockwork.tiles;

import android.widget.RemoteViews;

public class TileData {
    private final RemoteViews remoteViews;

    private TileData(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    public RemoteViews getRemoteViews() {
        return remoteViews;
    }

    public static class Builder {
        private RemoteViews remoteViews;

        public Builder setRemoteViews(RemoteViews remoteViews) {
            this.remoteViews = remoteViews;
            return this;
        }

        public TileData build() {
            return new TileData(remoteViews);
        }
    }
}
