// Stand-in for the watch's tile library, which no registry here serves: the service that the
// watch's tile system binds. The watch fills a tile's preview with dummy data under a negative
// id; real tiles have ids of 0 and up. Data sent with sendData is kept for the watch by tile id.
package com.google.android.clockwork.tiles;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class TileProviderService extends Service {
    public final Map<Integer, TileData> sent = new HashMap<>();

    public abstract void onTileUpdate(int tileId);

    public void onTileFocus(int tileId) {
    }

    public boolean isIdForDummyData(int tileId) {
        return tileId < 0;
    }

    public void sendData(int tileId, TileData data) {
        sent.put(tileId, data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
