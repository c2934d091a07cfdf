// Stand-in for the Gensee live SDK's on-demand media item (com.gensee.routine.LiveodItem).
package com.gensee.routine;

public class LiveodItem {
    private String id;

    public String getId() {
        return id;
    }
}
